package androidx.camera.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for CameraX's androidx.camera.view.LifecycleCameraController (camera-view is not
 * served; the camera is a device): the camera is open while the lifecycle it is bound to is
 * started.
 */
public final class LifecycleCameraController extends CameraController {
    private LifecycleOwner lifecycleOwner;

    public LifecycleCameraController(@NonNull Context context) {
        super(context);
    }

    public void bindToLifecycle(@NonNull LifecycleOwner lifecycleOwner) {
        // This only stores the owner, unlike CameraX, which also binds the camera's use cases to
        // that lifecycle.
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    boolean isCameraOpen() {
        return lifecycleOwner != null
                && lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                && super.isCameraOpen();
    }
}
