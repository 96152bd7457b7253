/*
 * Callback that allows detection, marks startConfirmed, then shows the action prompt if the
 * activity is ready.
 */
package app.liveness.ui

import com.pelnerex.ai.finance.solrevan.SolreVanActivity

/**
 * 摄像头就绪后的启动监听,并发送提示信息
 */
class ResumeDetectionAction (private val activity: SolreVanActivity): () -> Unit {

    override fun invoke() {
        activity.allowDetectionDelayed()
        activity.startConfirmed = true
        activity.showActionPromptIfReady()
    }
}
