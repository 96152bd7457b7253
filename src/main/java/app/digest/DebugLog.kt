package app.digest

import android.util.Log

/**
 * Debug log of the liveness module; the one-argument form logs under its own tag.
 */
object DebugLog {
    private const val TAG = "DebugLog"

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
