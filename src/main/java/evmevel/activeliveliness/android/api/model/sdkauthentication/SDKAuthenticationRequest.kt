/*
 * Carries the fields sent to request SDK authentication, written by Moshi under the @Json key
 * names and parcelable for passing between components.
 */
package evmevel.activeliveliness.android.api.model.sdkauthentication

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Every field defaults to null, and Moshi by default leaves null properties out of the JSON it
 * writes.
 */
@Keep
@Parcelize
data class SDKAuthenticationRequest(

    @Json(name = "uniquedevid")
    val uniquedevid: String? = null,

    @Json(name = "sdkversion")
    val sdkversion: String? = null,

    @Json(name = "sdktxnmode")
    val sdktxnmode: String? = null,

    @Json(name = "sdkstack")
    val sdkstack: String? = null,

    @Json(name = "sdkname")
    val sdkname: String? = null,


    @Json(name = "rrn")
    val rrn: String? = null

): Parcelable
