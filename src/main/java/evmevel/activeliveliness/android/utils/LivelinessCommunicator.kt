package evmevel.activeliveliness.android.utils

import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel

/**
 * How the SDK reports back to its host (given to ActiveLiveliness.initSdk).
 */
interface LivelinessCommunicator {
    /** The device failed the root check, for the reason in message; the check was not started. */
    fun rootedDevice(message: String)

    /**
     * The check closed: isAllowed tells whether the face passed, sdkCallbackModel holds the
     * server's answer or the failure's description, and message the captured face (Base64 JPEG)
     * when the face passed.
     */
    fun onSDKClose(isAllowed: Boolean, sdkCallbackModel: SDKCallbackModel?, message: String?)
}
