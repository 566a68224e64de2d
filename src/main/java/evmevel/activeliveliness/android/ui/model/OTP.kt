/*
 * Holds an action's seconds, success text and command text, read from JSON under the same names;
 * each field defaults to null when absent.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OTP(
    @Json(name = "seconds")
    val seconds: Int? = null,
    @Json(name = "successText")
    val successText: String? = null,
    @Json(name = "commandText")
    val commandText: String? = null
) : Parcelable
