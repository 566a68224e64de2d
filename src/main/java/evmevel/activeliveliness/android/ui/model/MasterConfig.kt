/*
 * Holds the top-level configuration, parsed from a JSON string by fromJson and passable between
 * Android components as a Parcelable. Every field is nullable with a null default, so a key
 * missing from the JSON leaves that field null and callers must handle its absence.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class MasterConfig(@Json(name="checkPassiveLiveliness") val checkPassiveLiveliness: Boolean? = null,
                        @Json(name="activeFailureScreen") val activeFailureScreen: ActiveFailureScreen? = null,
                        @Json(name="livelinessScore_Min") val livelinessScore_Min: String? = null,
                        @Json(name="cummulativeTimeCheck") val cummulativeTimeCheck: Boolean? = null,
                        @Json(name="themeColor") val themeColor: String? = null,
                        @Json(name="termsScreen") val termsScreen: TermsScreen? = null,
                        @Json(name="attemptExceedErrorMsg") val attemptExceedErrorMsg: String? = null,
                        @Json(name="passiveFailureScreen") val passiveFailureScreen: PassiveFailureScreen? = null,
                        @Json(name="reAttemptCount") val reAttemptCount: Int? = null,
                        @Json(name="successScreen") val successScreen: SuccessScreen? = null,
                        @Json(name="flowScreen") val flowScreen: FlowScreen? = null,
                        @Json(name="timeOut") val timeOut: TimeOut? = null) : Parcelable {

    companion object {
        fun fromJson(json : String) : MasterConfig {
            // A new Moshi instance is built on each call, with no custom adapters registered.
            val moshi = Moshi.Builder().build()
            // A JSON literal null makes fromJson return null, which the !! turns into a
            // NullPointerException; malformed JSON throws from Moshi instead.
            return moshi.adapter(MasterConfig::class.java).fromJson(json)!!
        }
    }
}
