/*
 * Turns the outcome of a suspending call into a Resource: a normal return becomes success and a
 * thrown error becomes an error Resource. For HTTP errors the error body is parsed into the model
 * Exception, checking an "exception" field first, then "responsedata", then falling back to a
 * fixed message. IO errors and all other throwables are wrapped in AppException.
 */
package evmevel.activeliveliness.android.extensions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException
import org.json.JSONObject
import retrofit2.HttpException
import evmevel.activeliveliness.android.api.Resource
import evmevel.activeliveliness.android.api.exception.AppException
import evmevel.activeliveliness.android.api.model.exception.Exception

/**
 * Returns null when there is no response or error body, or when reading or parsing fails, because
 * every Throwable is caught.
 */
private fun convertErrorBody(throwable: HttpException): Exception? {
    return try {
        throwable.response()?.errorBody()?.string()?.let {
            val moshi = Moshi.Builder().build()
            val errorAdapter: JsonAdapter<Exception> =
                moshi.adapter(Exception::class.java)
            val json = JSONObject(it)

            when {
                json.has("exception") -> {
                    // The field's text is decoded by Moshi, and this return leaves the function
                    // directly.
                    return errorAdapter.fromJson(json.getString("exception"))
                }
                json.has("responsedata") -> {
                    // This branch also needs "responsecode"; if that is missing, getString throws
                    // and the result is null.
                    Exception(
                        json.getString("responsecode"),
                        json.getString("responsedata")
                    )
                }
                else -> {
                    Exception("Error, Response map error", "Error, Response map error")
                }
            }
        }
    } catch (exception: Throwable) {
        null
    }
}

/**
 * safe network api call to catch exceptions in coroutine
 */
suspend fun <T : Any> handleException(function: suspend () -> T): Resource<T> {
    return try {
        Resource.success(data = function.invoke())
    } catch (throwable: Throwable) {
        when (throwable) {
            is IOException -> Resource.error<T>(AppException(throwable))
            is HttpException -> {
                // The parsed body can be null, so the error Resource may carry no exception.
                val exception = convertErrorBody(throwable)
                Resource.error<T>(exception)
            }
            else -> Resource.error<T>(AppException(throwable))
        }
    }
}
