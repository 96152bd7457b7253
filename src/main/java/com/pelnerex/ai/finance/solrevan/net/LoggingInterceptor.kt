/*
 * Forwards HTTP log lines to DebugLog under the HttpUtils tag.
 */
package com.pelnerex.ai.finance.solrevan.net

import app.sdk.core.base.util.http.HttpLogger
import app.digest.DebugLog

object LoggingInterceptor : HttpLogger {

    override fun log(s: String?) {
        DebugLog.log(HttpUtils.TAG, s)
    }
}
