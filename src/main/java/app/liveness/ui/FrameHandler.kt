/*
 * Processes one camera frame per message by running its bytes through the activity's face motion
 * model and acting on the parsed result. A result that is still processing schedules a 0x6f
 * follow-up on activity.mHandler, and a final result is dispatched with its raw bytes. Before
 * detection has started, a non-success result more than 10 seconds past tickDeadline ends the
 * attempt with a 500 failure message instead.
 */
package app.liveness.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.pelnerex.ai.finance.solrevan.FaceLivenessHelper.FaceDetectionResult
import com.pelnerex.ai.finance.solrevan.SolreVanActivity
import com.pelnerex.ai.finance.solrevan.R
import com.pelnerex.ai.sdk.logger.MyLog

/**
 * 图像帧处理
 */
class FrameHandler (private val activity: SolreVanActivity, looper: Looper): Handler(looper) {
    override fun handleMessage(msg: Message) {

        if (activity.isFinishing) {
            return
        }
        val startTime=SystemClock.elapsedRealtime()
        MyLog.dTag("SolreVanActivity", "开始处理帧")
        val img = msg.obj as ByteArray
        // startFaceMotionDetection runs once per detection cycle: the flag is cleared here and set
        // again only after a final result further down.
        if (activity.isFrameCheckEnabled) {
            activity.livenessHelper.startFaceMotionDetection()
            activity.isFrameCheckEnabled = false
        }
        val startTime1=SystemClock.elapsedRealtime()
        val faceDetBytes = activity.forwardFaceMotion(img)
        // A null model output drops this frame without scheduling any follow-up.
        if (faceDetBytes == null) {
            return
        }
        val date2=SystemClock.elapsedRealtime()-startTime1
        val faceDetectionResult = activity.livenessHelper.parseFaceDetResult(faceDetBytes)
        if (!activity.detectionStarted && faceDetectionResult != FaceDetectionResult.SUCCESS) {
            // Below 10000 ms past tickDeadline, a non-success result falls through to the normal
            // handling below.
            if (SystemClock.elapsedRealtime() -  activity.tickDeadline > 10 * 1000) {
                val message = Message.obtain(activity.mHandler, 500)
                message.obj = Pair("1002", activity.getString(R.string.ms_live_error_msg_face_detect_fail))
                message.sendToTarget()
                MyLog.dTag("SolreVanActivity", "帧处理结束:  耗时" + (SystemClock.elapsedRealtime() - startTime))
                return
            }
        }
        if (faceDetectionResult == FaceDetectionResult.PROCESSING || faceDetectionResult == FaceDetectionResult.PROCESSING_SLOW) {
            val delayMillis =
                if (faceDetectionResult == FaceDetectionResult.PROCESSING_SLOW) {
                    200
                } else {
                    activity.timeoutSeconds
                }

            // The delay subtracts the model time date2. For example, PROCESSING_SLOW with a 150 ms
            // model call waits 50 ms, and a 250 ms call clamps to 0.
            activity.mHandler.sendEmptyMessageDelayed( 0x6f, (delayMillis -date2).coerceAtLeast(0))
            MyLog.dTag("SolreVanActivity", "帧处理结束:  "+(SystemClock.elapsedRealtime()-startTime))
            return
        }
        activity.isFrameCheckEnabled = true
        activity.dispatchDetectionResult(faceDetectionResult, faceDetBytes)
        MyLog.dTag("SolreVanActivity", "帧处理结束:  "+(SystemClock.elapsedRealtime()-startTime))
    }
}
