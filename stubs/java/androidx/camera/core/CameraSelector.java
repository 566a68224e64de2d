/*
 * Holds only a lens facing; CameraX's CameraSelector also has a Builder for other choices.
 */
package androidx.camera.core;

import androidx.annotation.NonNull;

/**
 * Stand-in for CameraX's androidx.camera.core.CameraSelector (camera-core is not served): which of
 * the device's cameras to use.
 */
public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    @NonNull
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    @NonNull
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
