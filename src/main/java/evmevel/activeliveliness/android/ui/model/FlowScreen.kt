/*
 * Groups the parsed settings for the flow's steps, each under its own JSON key, plus an options
 * list; Parcelable lets Android components pass it along.
 */
package evmevel.activeliveliness.android.ui.model

import android.os.Parcelable

import androidx.annotation.Keep

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * The OTP field reads the uppercase "OTP" key; any absent key leaves its field null.
 */
@Keep
@Parcelize
data class FlowScreen(

	@Json(name = "antiClockwise")
	val antiClockwise: AntiClockwise? = null,

	@Json(name = "left")
	val left: Left? = null,

	@Json(name = "clockwise")
	val clockwise: Clockwise? = null,

	@Json(name = "selfie")
	val selfie: Selfie? = null,

	@Json(name = "options")
	val options: List<String>? = null,

	@Json(name = "OTP")
	val OTP: OTP? = null,

	@Json(name = "up")
	val up: Up? = null,

	@Json(name = "right")
	val right: Right? = null,

	@Json(name = "blink")
	val blink: Blink? = null,

	@Json(name = "down")
	val down: Down? = null,

	@Json(name = "smile")
	val smile: Smile? = null
) : Parcelable
