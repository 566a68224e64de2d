package evmevel.activeliveliness.android.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import evmevel.activeliveliness.android.R
import evmevel.activeliveliness.android.utils.FaceSdkConstant
import evmevel.activeliveliness.android.utils.getDeviceId

/**
 * This activity is used to load KYC Component
 * onCreate -> Sets the KYC layout, locks portrait orientation and reads the device id
 * onDestroy -> Resets the retry count
 * */
class KycActivity : AppCompatActivity() {

    var deviceId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.liveliness_activity_kyc)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Read once per creation; stays empty until onCreate runs.
        deviceId = getDeviceId(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared retry count here means a new KYC session starts from zero attempts.
        FaceSdkConstant.RETRY_COUNT = 0
    }
}
