/*
 * Sends the liveness check and the SDK authentication request through AppModule.instance. Each
 * call builds the same three headers fresh and runs the request inside handleException. Callers
 * therefore get a Resource back instead of a thrown error.
 */
package evmevel.activeliveliness.android.api.repo

import evmevel.activeliveliness.android.ActiveLiveliness
import evmevel.activeliveliness.android.api.AppModule
import evmevel.activeliveliness.android.api.Resource
import evmevel.activeliveliness.android.api.model.checkliveness.CheckLivelinessRequest
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationRequest
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationResponse
import evmevel.activeliveliness.android.extensions.handleException

object LivelinessRepo {
    suspend fun checkLiveliness(metaData: CheckLivelinessRequest): Resource<SDKCallbackModel> {
        // The map is built inside the call, so ActiveLiveliness.authKey is read at request time
        // rather than captured once.
        val map = HashMap<String, String?>()
        map["apiKey"] = "0"
        map["Content-Type"] = "application/json"
        map["authKey"] =
            ActiveLiveliness.authKey
        // Any throwable from the call becomes an error Resource instead of propagating to the
        // caller.
        return handleException { AppModule.instance.checkLiveliness(map, metaData) }
    }

    suspend fun sdkAuthentication(metaData: SDKAuthenticationRequest): Resource<SDKAuthenticationResponse> {
        // This is the same header set as checkLiveliness, so both maps must change together if the
        // headers change.
        val map = HashMap<String, String?>()
        map["apiKey"] = "0"
        map["Content-Type"] = "application/json"
        map["authKey"] = ActiveLiveliness.authKey
        return handleException {
            AppModule.instance.sdkAuthentication(map, metaData)
        }
    }
}
