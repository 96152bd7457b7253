package app.ocr.callback

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

/**
 * Dispatches messages on the main looper to a weakly held Handler.Callback, so the handler does
 * not keep that callback alive.
 */
class WeakCallbackHandler(activity: WeakReference<Handler.Callback>) : Handler(Looper.getMainLooper()) {
    val callbackRef = activity

    override fun handleMessage(msg: Message) {
        // Drop queued duplicates of this message before dispatching it
        if (msg.what != 0) {
            if (hasMessages(msg.what)) {
                removeMessages(msg.what)
            }
        }
        // Once the callback has been collected, messages are silently dropped.
        callbackRef.get()?.handleMessage(msg)
    }
}
