package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler (not
 * served): called on the main thread when a document capture ends, with an error or null.
 */
public interface DocCaptureCompletionHandler {
    void onResult(HVError error, HVResponse response);
}
