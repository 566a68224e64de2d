/*
 * Holds the terms checkbox state used through data binding and runs the SDK authentication call.
 * It publishes the repository's Resource result through a read-only LiveData that
 * FragmentInstructions observes.
 */
package evmevel.activeliveliness.android.ui.facedetection

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.launch
import evmevel.activeliveliness.android.api.Resource
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationRequest
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationResponse
import evmevel.activeliveliness.android.api.repo.LivelinessRepo
import evmevel.activeliveliness.android.manager.CoroutinesManager

class FragmentInstructionsViewModel : ViewModel() {
    val termsCheckValue = ObservableBoolean()

    private val _sdkAuthentication = MutableLiveData<Resource<SDKAuthenticationResponse>>()
    val sdkAuthentication: LiveData<Resource<SDKAuthenticationResponse>>
        get() = _sdkAuthentication

    fun makeSdkAuthentication(request: SDKAuthenticationRequest) {
        // Each call launches its own coroutine with nothing cancelling earlier ones, so
        // overlapping calls overwrite the value in whatever order they finish.
        CoroutinesManager.ioMainScope.launch {
            _sdkAuthentication.value = LivelinessRepo.sdkAuthentication(request)
        }
    }
}
