package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler (not
 * served): called on the main thread when a face capture ends, with an error or null.
 */
public interface FaceCaptureCompletionHandler {
    void onResult(HVError error, HVResponse response);
}
