/*
 * Runs one POST on a shared background pool and posts the outcome back to the main thread. There
 * the progress dialog is dismissed and the handler is called, unless the user cancelled the
 * dialog. send checks the cache first, then sets the headers, the content type and the signature
 * before writing the body. It reads the answer stream or the error stream, caches a 2xx answer
 * under cacheParam and turns failures into messages. All setters have to run before userRequest,
 * because send reads the fields later on the pool thread.
 */
package com.galbevel.gotservices.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.cache.CacheManager;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.utils.TraceUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts one request and hands its answer to the caller's IItemHandler on the main thread:
 * onFinish(body, requestId) for a 2xx answer, onError(message, requestId) otherwise.
 * <p>
 * The caller sets the headers (an Item, each attribute sent as a header), the content type, the
 * signature flag (an "X-Signature" header, the HMAC-SHA256 of the body) and, for answers worth
 * keeping, a cache key and cache type, then calls userRequest. The cache type is the storage type
 * of CacheManager (1 the temp folder, 3 internal storage, 5 the data folder); with a type it does
 * not read, such as 0, nothing is served from the cache. A kept answer is served for its key
 * without asking the server again, and CacheManager keeps only answers whose resCode is "000".
 */
public class HTTPPostTask {

    private static final String logTag = HTTPPostTask.class.getName();

    private static final String SIGNATURE_HEADER = "X-Signature";
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * A static cached pool shared by all tasks, so requests run in parallel and answers may arrive
     * in any order; requestId tells them apart.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    private final IItemHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each attribute of the Item becomes one request header; null means no extra headers.
     */
    private Item headers;
    private String contentType;
    private boolean signatureEnable;
    private String cacheParam;
    private int cacheType;
    private boolean showProgress = true;
    private boolean sslPinning = true;
    private boolean considerMessage;

    private ProgressDialog progressDialog;
    /**
     * Set only by the dialog's cancel listener and read in the runnables that finish and fail
     * post, all on the main thread. It is never reset, so one cancel silences this task for good.
     */
    private volatile boolean cancelled;

    public HTTPPostTask(Context context, IItemHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setHeaders(Item headers) {
        this.headers = headers;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setSignatureEnable(boolean signatureEnable) {
        this.signatureEnable = signatureEnable;
    }

    /**
     * The key the answer is kept under; without one nothing is cached.
     */
    public void setCacheParam(String cacheParam) {
        this.cacheParam = cacheParam;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    /**
     * The request runs without the progress dialog.
     */
    public void disableProgress() {
        showProgress = false;
    }

    /**
     * Marks the request as one that is sent before the gateway has said whether pinning is on
     * (the version request at start). No certificate pins are held, so this changes nothing yet.
     */
    public void disableSslPinning() {
        sslPinning = false;
    }

    /**
     * When the server fails the request (a non-2xx answer) and its answer carries a "resDesc",
     * onError gets that message instead of the general one.
     */
    public void setConsiderMessage(boolean considerMessage) {
        this.considerMessage = considerMessage;
    }

    /**
     * Sends body to url by POST on a background thread.
     *
     * @param progressText the text of the progress dialog
     * @param requestId    handed back with the answer
     * @param url          the address
     * @param body         the request body
     */
    public void userRequest(String progressText, final int requestId, final String url, final String body) {
        showProgressDialog(progressText, requestId);
        final Context appContext = context.getApplicationContext();
        // The lambda reads the setter fields when it runs, not when it is queued, so a setter
        // called after userRequest may or may not take effect.
        executor.execute(() -> send(appContext, requestId, url, body));
    }

    private void send(Context appContext, int requestId, String url, String body) {
        // A cache hit skips the network entirely and still goes through finish, so the dialog is
        // dismissed and a cancel is honoured.
        if (!TextUtils.isEmpty(cacheParam)) {
            Object cached = CacheManager.getInstance(appContext).getCache(cacheParam, cacheType);
            if (cached != null) {
                TraceUtils.logE(logTag, "Answer from cache (" + cacheParam + "): " + cached);
                finish(cached.toString(), requestId);
                return;
            }
        }

        HttpURLConnection connection = null;
        try {
            TraceUtils.logE(logTag, "Request " + requestId + ": " + url + "\nHeaders: " + headers + "\nBody: " + body);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Keeps the platform HTTP cache out of the request, so CacheManager is the only cache
            // involved.
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.getAttributes().entrySet()) {
                    // as on Android, a header without a value is not sent
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // A null body is sent as an empty one, and the same bytes are both signed and written,
            // so the signature matches what the server receives.
            byte[] bodyBytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // Every header has to be set before getOutputStream opens the connection, because
            // HttpURLConnection rejects request properties once it is connected.
            if (signatureEnable) {
                connection.setRequestProperty(SIGNATURE_HEADER, sign(bodyBytes));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bodyBytes);
            }

            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            // The error stream can be null for some failures; read turns that into an empty
            // answer.
            String answer = read(success ? connection.getInputStream() : connection.getErrorStream());
            TraceUtils.logE(logTag, "Answer " + requestId + " (HTTP " + status + "): " + answer);
            if (success) {
                if (!TextUtils.isEmpty(cacheParam)) {
                    CacheManager.getInstance(appContext).setCache(cacheParam, cacheType, answer);
                }
                finish(answer, requestId);
            } else {
                fail(failureMessage(appContext, answer), requestId);
            }
        } catch (IOException e) {
            TraceUtils.logException(e);
            fail(appContext.getString(R.string.no_internet), requestId);
        } catch (Exception e) {
            TraceUtils.logException(e);
            fail(appContext.getString(R.string.unknown_error_occured_try_again_later), requestId);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Example: with considerMessage set, the error answer {"resDesc":"Invalid OTP"} yields Invalid
     * OTP. An answer that is not JSON, or that has no resDesc, falls back to
     * R.string.unknown_error_occured_try_again_later.
     */
    private String failureMessage(Context appContext, String answer) {
        if (considerMessage && !TextUtils.isEmpty(answer)) {
            try {
                String resDesc = new JSONObject(answer).optString("resDesc");
                if (!TextUtils.isEmpty(resDesc)) {
                    return resDesc;
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
        return appContext.getString(R.string.unknown_error_occured_try_again_later);
    }

    /**
     * Posted to the main thread, where the dialog and the caller's handler run; the dialog is
     * dismissed even when the answer is dropped after a cancel.
     */
    private void finish(final String answer, final int requestId) {
        mainHandler.post(() -> {
            dismissProgressDialog();
            if (!cancelled) {
                handler.onFinish(answer, requestId);
            }
        });
    }

    private void fail(final String message, final int requestId) {
        mainHandler.post(() -> {
            dismissProgressDialog();
            if (!cancelled) {
                handler.onError(message, requestId);
            }
        });
    }

    /**
     * Shown only for an Activity that is not finishing. Cancelling it (the back key) drops the
     * answer and reports R.string.req_cancelled through onError.
     */
    private void showProgressDialog(String progressText, final int requestId) {
        if (!showProgress || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(progressText);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Runs on the main thread when the user backs out, and the caller hears onError at
            // once. The request keeps running in the background, and a 2xx answer is still written
            // to the cache.
            progressDialog.setOnCancelListener(dialog -> {
                cancelled = true;
                handler.onError(context.getString(R.string.req_cancelled), requestId);
            });
            progressDialog.show();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        progressDialog = null;
    }

    /**
     * Signs the exact body bytes with HMAC-SHA256, keyed by the UTF-8 bytes of
     * APIConstants.IMI_ENCRYPTION_PWD, and returns the 32-byte tag as 64 lowercase hex characters.
     * %02x keeps the leading zero, so the byte 0x0a becomes 0a.
     */
    private static String sign(byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APIConstants.IMI_ENCRYPTION_PWD.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Reads the stream to its end, decodes it as UTF-8 and closes it; a null stream, which
     * getErrorStream can return, reads as an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }
}
