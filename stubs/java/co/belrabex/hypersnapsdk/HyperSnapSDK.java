package co.belrabex.hypersnapsdk;

import java.util.UUID;

/**
 * Stand-in for the identity vendor's capture SDK entry point, co.belrabex.hypersnapsdk.HyperSnapSDK
 * (the SDK is not served; its camera screens and face-match service are a device and a vendor
 * service). A user session groups the captures and calls made between start and end: the stand-in
 * keeps its id and its network helper sends it with each call.
 */
public final class HyperSnapSDK {
    private static String sessionId;

    private HyperSnapSDK() {
    }

    /** Starts a user session under the given id, or under a new one when the id is null. */
    public static synchronized void startUserSession(String id) {
        sessionId = id == null ? UUID.randomUUID().toString() : id;
    }

    public static synchronized void endUserSession() {
        sessionId = null;
    }

    /** Stand-in only: the id of the session that is open, or "" (the SDK's calls send it). */
    public static synchronized String session() {
        return sessionId == null ? "" : sessionId;
    }
}
