/*
 * Sends a liveness check request through the repository on each call and publishes the returned
 * Resource to observers of livelinessCheck; overlapping calls each set the value when they finish.
 */
package evmevel.activeliveliness.android.ui.facedetection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.launch
import evmevel.activeliveliness.android.api.Resource
import evmevel.activeliveliness.android.api.model.checkliveness.CheckLivelinessRequest
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel
import evmevel.activeliveliness.android.api.repo.LivelinessRepo
import evmevel.activeliveliness.android.manager.CoroutinesManager

class VerificationSuccessViewModel : ViewModel() {
    /**
     * Only this class writes results; observers get the read-only view below.
     */
    private val _livelinessCheck = MutableLiveData<Resource<SDKCallbackModel>>()
    val livelinessCheck: LiveData<Resource<SDKCallbackModel>> = _livelinessCheck

    fun makeCheckLivelinessCall(request: CheckLivelinessRequest) {
        CoroutinesManager.ioMainScope.launch {
            // Assigning value directly requires the main thread, as LiveData.setValue does.
            _livelinessCheck.value = LivelinessRepo.checkLiveliness(request)
        }
    }

}
