/*
 * Callback that receives the outcome of a QR scan, as an error object and a JSON result.
 */
package co.belrabex.hvqrmodule.listeners;

import co.belrabex.hvqrmodule.objects.HVError;

import org.json.JSONObject;

public interface QRCodeCompletionHandler {
    void onResult(HVError hvError, JSONObject result);
}
