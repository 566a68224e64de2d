/*
 * Keeps the failure as its cause; errorMessage is that cause's message, and null when the cause
 * has none.
 */
package evmevel.activeliveliness.android.api.exception

/**
 * A call that failed before the server answered (no connection, a timeout, a body that could not
 * be read); errorMessage is what Resource hands on to the screens.
 */
class AppException(throwable: Throwable) : Exception(throwable) {
    val errorMessage: String?
        get() = cause?.message
}
