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
 * stand-in (com.google.mlkit.vision.face.FaceDetection.setFacesInView). A test may put a picture in front of the
 * camera (setPictureInView): the frame then shows it, scaled to the view's size.
 */
public class PreviewView extends FrameLayout {
    private static final int FRAME_COLOR = Color.rgb(128, 128, 128);

    private CameraController controller;
    private static Bitmap pictureInView;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture in front of the camera, or null for the plain grey frame. */
    public static void setPictureInView(@Nullable Bitmap picture) {
        pictureInView = picture;
    }

    public void setController(@Nullable CameraController controller) {
        // This only stores the controller, unlike CameraX, which also attaches the controller's
        // preview to this view.
        this.controller = controller;
    }

    @Nullable
    public CameraController getController() {
        return controller;
    }

    /** The frame shown now, or null while no camera frame is shown (no open camera, or not laid out). */
    @Nullable
    public Bitmap getBitmap() {
        // CameraX's getBitmap must be called on the main thread, but this stub checks no thread.
        if (controller == null || !controller.isCameraOpen() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        if (pictureInView != null) {
            return Bitmap.createScaledBitmap(pictureInView, getWidth(), getHeight(), true);
        }
        Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        return frame;
    }
}
