package co.belrabex.hypersnapsdk.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.network.HVNetworkHelper;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * Stand-in for the capture SDK's face capture screen, co.belrabex.hypersnapsdk.activities.HVFaceActivity
 * (not served; the camera is a device). It has no screen: start "photographs" the face in front of the
 * camera, which a test sets with setFaceInView (an encoded JPEG or PNG), saves it as the captured image
 * and has the vendor's liveness check (the gateway stand-in) look at it. With nothing in view the capture
 * ends as cancelled.
 */
public final class HVFaceActivity {
    private static final int CANCELLED = 3;

    private static byte[] faceInView;
    private static int captures;

    private HVFaceActivity() {
    }

    /** Stand-in only: the picture in front of the camera from now on (null: nothing). */
    public static synchronized void setFaceInView(byte[] picture) {
        faceInView = picture;
    }

    public static void start(Context context, HVFaceConfig config, FaceCaptureCompletionHandler handler) {
        byte[] picture;
        synchronized (HVFaceActivity.class) {
            picture = faceInView;
        }
        String path;
        try {
            path = picture == null ? null : save(context, "hv_face", picture);
        } catch (IOException e) {
            path = null;
        }
        if (path == null) {
            HVResponse none = new HVResponse(null, null);
            new Handler(Looper.getMainLooper()).post(() ->
                    handler.onResult(new HVError(CANCELLED, "Face capture cancelled"), none));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("livenessMode", config.livenessMode().name());
            params.put("dataLogging", config.dataLogging() ? "yes" : "no");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        HVNetworkHelper.call(context, HVNetworkHelper.LIVENESS_URL, new String[]{"image", path}, params,
                new JSONObject(), path, handler::onResult);
    }

    /** Writes a captured picture to a new file of the app's cache and returns its path. */
    static synchronized String save(Context context, String name, byte[] picture) throws IOException {
        File file = new File(context.getCacheDir(), name + "_" + (++captures) + ".jpg");
        Files.write(file.toPath(), picture);
        return file.getAbsolutePath();
    }
}
