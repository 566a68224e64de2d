/*
 * Retrofit declarations: each suspend function sends a POST with the request serialised as its
 * body and the map's entries as headers.
 */
package evmevel.activeliveliness.android.api

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import evmevel.activeliveliness.android.api.model.checkliveness.CheckLivelinessRequest
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationRequest
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationResponse

/**
 * The liveness server's calls, relative to ActiveLiveliness.baseUrl; the headers (apiKey,
 * Content-Type, authKey) come from LivelinessRepo.
 */
interface ApiInterface {
    /**
     * Retrofit rejects a header map that holds a null value, so every value must be set before the
     * call.
     */
    @POST("sdkauthentication")
    suspend fun sdkAuthentication(
        @HeaderMap headers: HashMap<String, String?>,
        @Body request: SDKAuthenticationRequest
    ): SDKAuthenticationResponse

    /**
     * Answers with SDKCallbackModel, not a response type named after the call.
     */
    @POST("checkliveness")
    suspend fun checkLiveliness(
        @HeaderMap headers: HashMap<String, String?>,
        @Body request: CheckLivelinessRequest
    ): SDKCallbackModel
}
