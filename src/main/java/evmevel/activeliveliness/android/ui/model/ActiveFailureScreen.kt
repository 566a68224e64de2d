/*
 * Title, description and button label for the failure screen, read by Moshi from same-named JSON
 * keys and passable as a Parcelable.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class ActiveFailureScreen(

	@Json(name="buttonName")
	val buttonName: String? = null,

	@Json(name="description")
	val description: String? = null,

	@Json(name="title")
	val title: String? = null
) : Parcelable
