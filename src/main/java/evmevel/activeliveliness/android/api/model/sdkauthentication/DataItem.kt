/*
 * Holds one entry of the authentication response's data list. Moshi maps each JSON key to a
 * property through its @Json name, and Parcelize lets the object be passed between Android
 * components.
 */
package evmevel.activeliveliness.android.api.model.sdkauthentication

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize
import evmevel.activeliveliness.android.ui.model.MasterConfig

@Keep
@Parcelize
data class DataItem(
    @Json(name = "packagecheck")
    val packagecheck: String? = null,
    @Json(name = "sdklogo")
    val sdklogo: String? = null,
    @Json(name = "maxallowdevcount")
    val maxallowdevcount: String? = null,
    @Json( name = "packagename")
    val packagename: String? = null,
    @Json( name = "servicename")
    val servicename: String? = null,
    @Json( name = "sdkvalidity")
    val sdkvalidity: String? = null,
    @Json( name = "sdkname")
    val sdkname: String? = null,
    @Json( name = "version")
    val version: String? = null,
    @Json( name = "sdktheme")
    val sdktheme: MasterConfig? = null
): Parcelable
