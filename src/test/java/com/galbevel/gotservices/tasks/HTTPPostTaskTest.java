/*
 * Sends real requests through HTTPPostTask to a gateway started on a free local port for every
 * test, and records the callback in an Answer. send configures the task as the screens do, starts
 * it and keeps running the main looper until the Answer holds a request id, failing after the
 * deadline. url keeps the scheme, host and path of a settings entry but puts in a chosen port.
 * Stopping the gateway in the middle of a test lets the cache tests tell a cached answer from a
 * fresh one.
 */
package com.galbevel.gotservices.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.cache.CacheManager;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.utils.Utils;

import gateway.GatewayStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

/**
 * The rules every request rests on: HTTPPostTask answers on the main looper with the caller's
 * request id, a request that can't reach the server takes onError, and with a cache key and type a
 * "000" answer is kept and served again by CacheManager while any other answer is not kept.
 * The server is the gateway stand-in, on a free port, reached by the paths of the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPPostTaskTest {

    /**
     * Upper bound for send's wait, so a request that never gets a callback fails the test instead
     * of hanging it.
     */
    private static final long ANSWER_DEADLINE_MS = 15000;
    /**
     * The cache type passed both to HTTPPostTask and to CacheManager.getCache, so writing and
     * reading use the same cache.
     */
    private static final int CACHE_TYPE_TEMP = 1;

    private Context context;
    private GatewayStandIn gateway;
    private int port;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // freePort closes its socket before returning, and the gateway binds the same port right
        // after.
        port = freePort();
        gateway = new GatewayStandIn();
        gateway.start(port);
    }

    @After
    public void tearDown() {
        stopGateway();
    }

    @Test
    public void answerComesToOnFinishOnTheMainLooperWithTheRequestId() throws Exception {
        // version_info is sent with an empty body and answers resCode 000.
        Answer answer = send(10010, url("version_info", port), versionHeaders(), "", null);

        assertEquals(Integer.valueOf(10010), answer.requestId);
        assertNull(answer.error);
        // The callback must run on the main looper, because the screens update their views from
        // it.
        assertSame(Looper.getMainLooper(), answer.looper);
        assertEquals("000", new JSONObject(answer.result).optString("resCode"));
    }

    @Test
    public void unreachableServerTakesOnErrorWithTheRequestId() throws Exception {
        // A second freePort call gives a port that nothing listens on, so the connection fails.
        Answer answer = send(77, url("domain", freePort()), bannerHeaders(), "{}", null);

        assertEquals(Integer.valueOf(77), answer.requestId);
        assertNull(answer.result);
        // The error handed to onError is the app's no_internet string.
        assertEquals(context.getString(R.string.no_internet), answer.error);
    }

    @Test
    public void successfulAnswerIsKeptAndServedFromTheCache() throws Exception {
        String key = "version_info_test";
        Answer first = send(10010, url("version_info", port), versionHeaders(), "", key);
        assertEquals("000", new JSONObject(first.result).optString("resCode"));
        Object kept = CacheManager.getInstance(context).getCache(key, CACHE_TYPE_TEMP);
        assertEquals(first.result, kept);

        // With the gateway stopped, the second request can only get the same result from the
        // cache.
        stopGateway();
        Answer second = send(10011, url("version_info", port), versionHeaders(), "", key);

        assertEquals(Integer.valueOf(10011), second.requestId);
        assertEquals(first.result, second.result);
    }

    @Test
    public void failedAnswerIsNotKept() throws Exception {
        String key = "home_banners_test";
        // the banners service wants a JSON body; this one gets the gateway's error answer
        Answer first = send(17, url("domain", port), bannerHeaders(), "not json", key);
        assertEquals(Integer.valueOf(17), first.requestId);
        String resCode = new JSONObject(first.result).optString("resCode");
        // resCode must be present and not 000. An empty optString means the field was missing.
        assertTrue(resCode, !resCode.isEmpty() && !"000".equals(resCode));
        assertNull(CacheManager.getInstance(context).getCache(key, CACHE_TYPE_TEMP));

        // With no server and nothing cached, the second request must end in onError.
        stopGateway();
        Answer second = send(18, url("domain", port), bannerHeaders(), "not json", key);

        assertEquals(Integer.valueOf(18), second.requestId);
        assertNull(second.result);
        assertNotNull(second.error);
    }

    /**
     * Sends one request as the screens do and idles the main looper until its answer arrives.
     */
    private Answer send(int requestId, String url, Item headers, String body, String cacheKey) {
        Answer answer = new Answer();
        HTTPPostTask task = new HTTPPostTask(context, answer);
        task.setSignatureEnable(true);
        task.setHeaders(headers);
        task.setContentType("application/json");
        // Cache type and key are set only when a key is given.
        if (cacheKey != null) {
            task.setCacheType(CACHE_TYPE_TEMP);
            task.setCacheParam(cacheKey);
        }
        task.userRequest("", requestId, url, body);

        long deadline = System.currentTimeMillis() + ANSWER_DEADLINE_MS;
        // Each pass runs what is queued on the main looper, where the callback is delivered. It
        // then yields so the task's own thread can make progress.
        while (answer.requestId == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A null request id after the deadline means neither callback ran.
        assertNotNull("no answer for request " + requestId, answer.requestId);
        return answer;
    }

    private Item versionHeaders() {
        return APIConstants.getReqHeaders(context);
    }

    private Item bannerHeaders() {
        // Adds to the common headers the Service and Action values sent with the domain URL for
        // the banners request.
        Item headers = APIConstants.getReqHeaders(context);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "17");
        return headers;
    }

    /** The settings' URL for key, on the given port. */
    private String url(String key, int port) throws Exception {
        URI uri = URI.create(Utils.getPropertyValue(context, key));
        // Rebuilt from its parts so that only the port changes; any user info, query or fragment
        // is dropped.
        return new URI(uri.getScheme(), null, uri.getHost(), port, uri.getPath(), null, null).toString();
    }

    private void stopGateway() {
        // gateway is set to null after stopping, so tearDown after a test that already stopped it
        // does nothing.
        if (gateway != null) {
            gateway.stop();
            gateway = null;
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * Records the one callback a request gets. Both methods set requestId last, so once send sees
     * it non-null the other fields are already written.
     */
    private static class Answer implements IItemHandler {
        Integer requestId;
        String result;
        String error;
        Looper looper;

        @Override
        public void onFinish(Object results, int requestId) {
            // results is turned to text, so the tests compare and parse answers as strings.
            this.result = results.toString();
            this.looper = Looper.myLooper();
            this.requestId = requestId;
        }

        @Override
        public void onError(String message, int requestId) {
            this.error = message;
            this.looper = Looper.myLooper();
            this.requestId = requestId;
        }
    }
}
