/*
 * Holds a timed command's seconds, command text and success text; each field defaults to null, so
 * a key absent from the JSON leaves it null.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Right(
    @Json(name = "seconds")
    val seconds: Int? = null,
    @Json(name = "successText")
    val successText: String? = null,
    @Json(name = "commandText")
    val commandText: String? = null
) : Parcelable
