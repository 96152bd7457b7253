package app.sdk.core.base.util.http

/**
 * Receives the lines an HTTP client logs.
 */
interface HttpLogger {
    fun log(s: String?)
}
