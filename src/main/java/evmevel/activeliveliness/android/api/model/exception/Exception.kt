/*
 * Maps an error payload's JSON keys to camel-case properties. All six are nullable strings
 * defaulting to null.
 */
package evmevel.activeliveliness.android.api.model.exception

import com.squareup.moshi.Json

/**
 * Despite its name this is a plain data class, not a Throwable, so it cannot be thrown.
 */
data class Exception(
	@Json(name="responsecode")
	val responseCode: String? = null,

	@Json(name="responsedata")
	val responseData: String? = null,

	@Json(name="detailMessage")
	val detailMessage: String? = null,

	@Json(name="cause")
	val cause: String? = null,

	@Json(name="shortMessage")
	val shortMessage: String? = null,

	@Json(name="errorCode")
	val errorCode: String? = null
)
