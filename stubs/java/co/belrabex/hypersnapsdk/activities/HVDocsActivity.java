package co.belrabex.hypersnapsdk.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * Stand-in for the capture SDK's document capture screen, co.belrabex.hypersnapsdk.activities.HVDocsActivity
 * (not served; the camera is a device). It has no screen: start "photographs" the document in front of the
 * camera, which a test sets with setDocumentInView (an encoded JPEG or PNG), and hands back its saved path
 * (as the result's "imageUri"). With nothing in view the capture ends as cancelled.
 */
public final class HVDocsActivity {
    private static final int CANCELLED = 3;

    private static byte[] documentInView;

    private HVDocsActivity() {
    }

    /** Stand-in only: the document in front of the camera from now on (null: nothing). */
    public static synchronized void setDocumentInView(byte[] picture) {
        documentInView = picture;
    }

    public static void start(Context context, HVDocConfig config, DocCaptureCompletionHandler handler) {
        byte[] picture;
        synchronized (HVDocsActivity.class) {
            picture = documentInView;
        }
        HVError error = null;
        HVResponse response = new HVResponse(null, null);
        try {
            if (picture == null) {
                error = new HVError(CANCELLED, "Document capture cancelled");
            } else {
                String path = HVFaceActivity.save(context, "hv_doc", picture);
                JSONObject result = new JSONObject();
                result.put("imageUri", path);
                response = new HVResponse(result, path);
            }
        } catch (IOException | org.json.JSONException e) {
            error = new HVError(CANCELLED, "Document capture failed: " + e.getMessage());
        }
        HVError finalError = error;
        HVResponse finalResponse = response;
        new Handler(Looper.getMainLooper()).post(() -> handler.onResult(finalError, finalResponse));
    }
}
