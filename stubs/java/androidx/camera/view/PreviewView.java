package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Stand-in for CameraX's androidx.camera.view.PreviewView (camera-view is not served; the camera
 * is a device): shows the frames of its controller's camera. The stand-in camera's picture is a
 * plain grey frame of the view's size; what is in front of it is told to the face detector
 * stand-in (com.google.mlkit.vision.face.FaceDetection.setFacesInView).
 */
public class PreviewView extends FrameLayout {
    private static final int FRAME_COLOR = Color.rgb(128, 128, 128);

    private CameraController controller;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(@Nullable CameraController controller) {
        this.controller = controller;
    }

    @Nullable
    public CameraController getController() {
        return controller;
    }

    /** The frame shown now, or null while no camera frame is shown (no open camera, or not laid out). */
    @Nullable
    public Bitmap getBitmap() {
        if (controller == null || !controller.isCameraOpen() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        return frame;
    }
}
