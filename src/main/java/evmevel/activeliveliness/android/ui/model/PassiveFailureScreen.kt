/*
 * Carries the title, description, button label and an error-code display flag for a failure
 * screen, read from JSON under the listed keys and passed between Android components as a
 * Parcelable.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PassiveFailureScreen(
    @Json(name = "buttonName")
    val buttonName: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "errorCodeDisplay")
    val errorCodeDisplay: Boolean? = null
) : Parcelable
