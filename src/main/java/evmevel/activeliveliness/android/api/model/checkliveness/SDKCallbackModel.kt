/*
 * Holds the result of a liveness check as read from JSON. Every field, including the match score
 * and quality, is a nullable string that defaults to null.
 */
package evmevel.activeliveliness.android.api.model.checkliveness

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so this result can be passed through Intents or
 * Bundles.
 */
@Keep
@Parcelize
data class SDKCallbackModel(
    @Json(name="respdesc")
    val respdesc: String? = null,

    @Json(name="matchscore")
    val matchscore: String? = null,

    @Json(name="liveness")
    val liveness: String? = null,

    @Json(name="respcode")
    val respcode: String? = null,

    @Json(name="rrn")
    val rrn: String? = null,

    @Json(name="quality")
    val quality: String? = null
    ):  Parcelable
