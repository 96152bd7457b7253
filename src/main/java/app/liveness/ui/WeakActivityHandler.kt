/*
 * Forwards main-thread messages to the activity through a weak reference, dropping them if it is
 * gone or finishing.
 */
package app.liveness.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnerex.ai.finance.solrevan.SolreVanActivity
import java.lang.ref.WeakReference

class WeakActivityHandler(private val activityRef: WeakReference<SolreVanActivity>) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        // Collapses queued duplicates of any nonzero what into this one delivery.
        if (msg.what!=0x0 && hasMessages(msg.what)) {
            removeMessages(msg.what)
        }
        activityRef.get()?.also {
            if (!it.isFinishing)
            it.handleMessage(msg)
        }
    }
}
