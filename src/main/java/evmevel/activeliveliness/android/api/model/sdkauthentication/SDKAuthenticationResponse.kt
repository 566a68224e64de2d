/*
 * Models the authentication reply: a code, a description, an rrn and a list of DataItem entries.
 */
package evmevel.activeliveliness.android.api.model.sdkauthentication

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class SDKAuthenticationResponse(

    @Json(name = "respdesc")
    val respdesc: String? = null,

    @Json(name = "data")
    val data: List<DataItem?>? = null,

    @Json(name = "respcode")
    val respcode: String? = null,

    @Json(name = "rrn")
    val rrn: String? = null

): Parcelable
