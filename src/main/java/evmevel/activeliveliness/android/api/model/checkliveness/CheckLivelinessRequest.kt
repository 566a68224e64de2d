/*
 * Request payload pairing a live image string with an rrn; both fields are nullable and default to
 * null.
 */
package evmevel.activeliveliness.android.api.model.checkliveness

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class CheckLivelinessRequest(

	@Json(name="liveimage")
	val liveimage: String? = null,

	@Json(name="rrn")
	val rrn: String? = null
):  Parcelable
