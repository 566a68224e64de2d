package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.listeners.APICompletionCallback (not
 * served): called on the main thread when a call of HVNetworkHelper is answered, with an error or null.
 */
public interface APICompletionCallback {
    void onResult(HVError error, HVResponse response);
}
