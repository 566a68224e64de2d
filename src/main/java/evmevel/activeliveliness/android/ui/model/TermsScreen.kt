package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * The texts of the instructions screen: its title and description, the terms next to the checkbox
 * and the proceed button's name.
 */
@Keep
@Parcelize
data class TermsScreen(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "checkBoxContent")
    val checkBoxContent: String? = null,
    @Json(name = "buttonName")
    val buttonName: String? = null
) : Parcelable
