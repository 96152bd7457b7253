/*
 * Marks soundLoaded and shows the action prompt once the front lens sound finishes loading while
 * that action is current.
 */
package app.liveness.ui

import android.media.SoundPool
import com.pelnerex.ai.finance.solrevan.SolreVanActivity

/**
 * 处理音频文件就绪
 */
class SoundLoadListener(private val activity: SolreVanActivity): SoundPool.OnLoadCompleteListener {

    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        // SoundPool reports status 0 for a successful load, so failed loads are ignored.
        if (status != 0) {
            return
        }

        val frontLensId = activity.soundIds!![SolreVanActivity.Action.FRONT_LENS]
        if (frontLensId != sampleId || activity.currentAction != SolreVanActivity.Action.FRONT_LENS) {
            return
        }

        //发送动作指令
        activity.soundLoaded = true
        activity.showActionPromptIfReady()
    }
}
