/*
 * Holds a button label, command text and success text, read from JSON by Moshi and sent through
 * Intents or Bundles as a Parcelable.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Selfie(
    @Json(name = "buttonName")
    val buttonName: String? = null,
    @Json(name = "successText")
    val successText: String? = null,
    @Json(name = "commandText")
    val commandText: String? = null
) : Parcelable
