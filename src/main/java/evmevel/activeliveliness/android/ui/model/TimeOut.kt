package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * The texts of the dialog shown when the time for the asked actions runs out.
 */
@Keep
@Parcelize
data class TimeOut(
    @Json(name = "buttonName")
    val buttonName: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "title")
    val title: String? = null
) : Parcelable
