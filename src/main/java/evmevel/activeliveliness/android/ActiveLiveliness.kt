/*
 * Holds the SDK's shared settings and starts the liveness flow. initSdk loads the native library,
 * stores the caller's options, threshold, colour and communicator, and runs a root check. It then
 * either reports the root error or opens KycActivity. onSDKClose later passes the result back to
 * that same communicator, so initSdk must run first.
 */
package evmevel.activeliveliness.android

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel
import evmevel.activeliveliness.android.ui.KycActivity
import evmevel.activeliveliness.android.utils.DetectionMethods
import evmevel.activeliveliness.android.utils.LivelinessCommunicator
import evmevel.activeliveliness.android.utils.LivelinessRootUtils

public object ActiveLiveliness {
    @Keep
    public var options: Array<DetectionMethods>? = null

    @Keep
    public var livelinessPercentage: Float? = null
    @Keep
    public var themeColor: String = "#D02127"
    @Keep
    public var authKey: String = ""
    @Keep
    public var baseUrl: String = "https://uatapp.vendor.example/"
    @Keep
    private lateinit var livelinessCommunicator: LivelinessCommunicator

    @Keep
    public fun initSdk(context: Context, options: Array<DetectionMethods>?, livelinessPercentage: Float?, themeColor: String?, communicator: LivelinessCommunicator) {
        // initialize ndk library
        System.loadLibrary("actliveliveliness")
        this.livelinessCommunicator = communicator
        this.options = options
        this.livelinessPercentage = livelinessPercentage
        // A null, empty or blank colour keeps the current value.
        if (!themeColor.isNullOrEmpty() && !themeColor.isBlank())
            this.themeColor = themeColor

        val rootErrorMessage = LivelinessRootUtils().isDeviceRootedCheck(context);
        // A non-empty message means the device was judged rooted, so the flow stops and
        // KycActivity is not started.
        if(rootErrorMessage.isNotEmpty()){
            livelinessCommunicator.rootedDevice(rootErrorMessage)
        }
        else {
            val intent = Intent(context, KycActivity::class.java).apply {
                // NEW_TASK lets startActivity work from a non-Activity context, and CLEAR_TOP is
                // then added to it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

    internal fun onSDKClose(isAllowed: Boolean, sdkCallbackModel: SDKCallbackModel?, message: String?)
    {
        // Throws UninitializedPropertyAccessException if initSdk never set the communicator.
        livelinessCommunicator.onSDKClose(isAllowed, sdkCallbackModel, message)
    }
}
