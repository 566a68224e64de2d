// Stands in for: the services that the app's start asks for: the version information (request 10010, posted
// to the settings' "version_info" URL with no Service header) and the home banners (Service "user", Action "17").
package gateway;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(Routes routes) {
        routes.addPath("/version", StartRoutes::versionInfo);
        routes.add("user", "17", StartRoutes::banners);
    }

    /**
     * The latest version and the settings of data/version.json; "mandatory" is "Y" when the caller's version
     * (header X-IMI-VERSION) is older than the oldest version still served ("minVersion").
     */
    static String versionInfo(Request request) throws Exception {
        JSONObject version = Data.object("version");
        JSONObject answer = Answer.ok();
        JSONObject settings = version.getJSONObject("settings");
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, settings.get(key));
        }
        // the app stores this one after decrypting it (AES as in the app's AESEncryptionDecryption)
        answer.put("public_key_hash_android", encrypt(version.getString("public_key_hash_android")));
        answer.put("appVersion", version.getString("appVersion"));
        String callerVersion = request.header("X-IMI-VERSION").trim();
        boolean tooOld = callerVersion.isEmpty() || compareVersions(callerVersion, version.getString("minVersion")) < 0;
        answer.put("mandatory", tooOld ? "Y" : "N");
        answer.put("validation", version.getJSONArray("validation"));
        answer.put("services", version.getJSONArray("services"));
        return answer.toString();
    }

    /** The banner lists of data/banners.json in the caller's language (header X-IMI-LANG; English otherwise). */
    static String banners(Request request) throws Exception {
        request.json(); // the body (tid, channel, mobileNo) must be JSON
        JSONObject byLanguage = Data.object("banners");
        JSONObject lists = byLanguage.optJSONObject(request.header("X-IMI-LANG"));
        if (lists == null) {
            lists = byLanguage.getJSONObject("en");
        }
        JSONObject answer = Answer.ok();
        answer.put("banners", lists.getJSONArray("banners"));
        answer.put("quicklinks", lists.getJSONArray("quicklinks"));
        answer.put("footer", lists.getJSONArray("footer"));
        return answer.toString();
    }

    /** AES/CBC with the SHA-256 of the app's shared password as key; Base64 of IV + cipher text. */
    private static String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest("YOUR_ENCRYPTION_PASSWORD".getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** Dotted versions compared part by part as numbers; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                return Integer.compare(aPart, bPart);
            }
        }
        return 0;
    }
}
