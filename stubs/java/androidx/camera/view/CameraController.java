package androidx.camera.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for CameraX's androidx.camera.view.CameraController (camera-view is not served; the
 * camera is a device). The camera gives frames while it is open, which needs the CAMERA
 * permission, as on a device.
 */
public abstract class CameraController {
    private final Context context;
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    CameraController(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * This only stores the selector, unlike CameraX, which also restarts the camera with it.
     */
    public void setCameraSelector(@NonNull CameraSelector cameraSelector) {
        this.cameraSelector = cameraSelector;
    }

    @NonNull
    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    /** Whether the camera is open and gives frames. */
    boolean isCameraOpen() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
