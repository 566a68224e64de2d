/*
 * Wraps an API result as SUCCESS with data, or as ERROR with either an AppException or a model
 * Exception. The private constructor leaves the companion factories as the only way to build one.
 */
package evmevel.activeliveliness.android.api

import evmevel.activeliveliness.android.api.exception.AppException
import evmevel.activeliveliness.android.api.model.exception.Exception

class Resource<T> private constructor(val status: Status, val data: T?, private val exception: AppException?, val mainException: Exception?) {
    enum class Status {
        SUCCESS, ERROR
    }

    /**
     * Only AppException errors give a message, and every other case gives null.
     */
    val errorMessage: String?
        get() = if (exception != null) exception.errorMessage else null

    companion object {
        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null, null)
        }

        fun <T> error(throwable: AppException? = null): Resource<T> {
            return Resource(Status.ERROR, null, throwable, null)
        }

        fun <T> error(throwable: Exception? = null): Resource<T> {
            return Resource(Status.ERROR, null, null, throwable)
        }
    }
}
