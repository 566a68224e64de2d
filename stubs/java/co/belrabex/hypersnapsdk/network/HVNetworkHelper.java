package co.belrabex.hypersnapsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.network.HVNetworkHelper (not served): the
 * vendor's face-match and document-reading service. The vendor's hosts are not reached: each call goes,
 * with the path of the URL it is given, to this machine's gateway stand-in (the origin of the "domain"
 * URL in the app's settings, assets/app.properties), which computes the answer from the images sent.
 * Images go as base64 text in a JSON body; the answer comes back on the main thread.
 */
public final class HVNetworkHelper {
    /** Stand-in only: the capture screen's liveness check, on the vendor's face host. */
    public static final String LIVENESS_URL = "https://ind.faceid.belrabex.co/v1/photo/liveness";

    private static final int NETWORK_ERROR = 2;

    private HVNetworkHelper() {
    }

    /** Asks whether the face in imagePath1 is the face in imagePath2 (result "match": yes or no). */
    public static void makeFaceMatchCall(Context context, String url, String imagePath1, String imagePath2,
                                         JSONObject params, JSONObject headers, APICompletionCallback callback) {
        call(context, url, new String[]{"image1", imagePath1, "image2", imagePath2}, params, headers, null, callback);
    }

    /** Reads the details printed on the document in imagePath (result "details"). */
    public static void makeOCRCall(Context context, String url, String imagePath, JSONObject params,
                                   JSONObject headers, APICompletionCallback callback) {
        call(context, url, new String[]{"image", imagePath}, params, headers, null, callback);
    }

    /**
     * Stand-in only: posts the named images (name, path, name, path…) with params to url's path at
     * the gateway stand-in; the callback gets the answer and imageUri (the capture's path, or null).
     */
    public static void call(Context context, String url, String[] images, JSONObject params, JSONObject headers,
                            String imageUri, APICompletionCallback callback) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HVError error = null;
            JSONObject answer = null;
            try {
                JSONObject body = new JSONObject(params.toString());
                for (int i = 0; i < images.length; i += 2) {
                    byte[] bytes = Files.readAllBytes(new File(images[i + 1]).toPath());
                    body.put(images[i], Base64.encodeToString(bytes, Base64.NO_WRAP));
                }
                answer = post(app, url, body, headers);
            } catch (Exception e) {
                error = new HVError(NETWORK_ERROR, "Network error: " + e.getMessage());
            }
            HVError finalError = error;
            HVResponse response = new HVResponse(answer, imageUri);
            main.post(() -> callback.onResult(finalError, response));
        }).start();
    }

    private static JSONObject post(Context context, String url, JSONObject body, JSONObject headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(gateway(context) + URI.create(url).getPath())
                .openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("sessionId", HyperSnapSDK.session());
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                connection.setRequestProperty(key, headers.optString(key));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The origin (scheme, host, port) of the app settings' "domain" URL. */
    private static String gateway(Context context) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("app.properties")) {
            settings.load(in);
        }
        URI domain = URI.create(settings.getProperty("domain").trim());
        return domain.getScheme() + "://" + domain.getAuthority();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
