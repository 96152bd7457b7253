/*
 * Runs a face liveness check: the screen opens the camera, shows a prompt, then walks through a
 * front-facing pose followed by three shuffled face actions, and reports a coded result. Camera
 * frames reach onPreviewFrame, are copied to a background HandlerThread only while frameReady is
 * set, and the detection result comes back through dispatchDetectionResult and handleFrame. Those
 * methods steer the main-thread handler with integer message codes that handleMessage turns into
 * UI updates, sounds, the countdown and the finish. Every exit goes through finishWithResponse,
 * which picks a saved snapshot on success, deletes the temporary JPEGs, broadcasts the response
 * and closes the screen.
 */
package com.pelnerex.ai.finance.solrevan

import app.liveness.ui.BackPressListener
import app.liveness.ui.FrameHandler
import app.liveness.ui.ResumeDetectionAction
import app.liveness.ui.SoundLoadListener
import app.liveness.ui.SpeakerToggleListener
import app.liveness.ui.WeakActivityHandler
import app.liveness.camera.CameraPreviewHelper
import app.view.ViewDismissListener
import app.liveness.sdk.internal.core.util.ByteUtils
import app.digest.DebugLog
import com.pelnerex.ai.finance.solrevan.FaceLivenessHelper.FaceDetectionResult
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse
import com.pelnerex.ai.finance.solrevan.util.NetLogUtils
import com.pelnerex.ai.finance.solrevan.view.FaceDetectionView
import com.pelnerex.ai.finance.solrevan.view.SolreVanSurfaceView
import com.pelnerex.ai.sdk.logger.MyLog
import pl.droidsonroids.gif.GifImageView
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Random

/**
 * 人脸活体检测界面
 */
class SolreVanActivity : AppCompatActivity(), CameraPreviewHelper.PreviewCallbackWithFallback {
    // 检测线程
    private val detectionThread = HandlerThread("detectionThread")
    // 主线程上运行的Handler
    internal val mHandler = WeakActivityHandler(WeakReference(this))
    // 检测线程上运行的Handler
    private var detectionHandler: Handler? = null

    /**
     * Launch entry point; callers use LAUNCHER.start rather than building the intent themselves,
     * so the extras keys match what initDetection reads back.
     */
    companion object LAUNCHER {
        /**
         * Packs the request model and order number into the intent, then either starts the screen
         * directly or defers it behind a permission request.
         */
        fun start(context: Context, requestModel: FaceLivingRequestModel, orderNum: String?) {
            val intent = Intent(context, SolreVanActivity::class.java)
            intent.putExtra("requestModel", requestModel)
            intent.putExtra("orderNum", orderNum)
            // A context that is not an Activity has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The same three permissions are checked again in onCreate, which ends the screen with
            // code 1099 if any is still missing.
            val permissions = listOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            // All three must be granted; a single denied permission routes the whole launch
            // through the permission screen.
            val hasAllPermission = permissions.all { hasPermission(context, it) }
            if (hasAllPermission) {
                context.startActivity(intent)
            } else {
                // Hands the permission list and the ready-made intent to PermissionActivity.start
                // instead of starting this screen.
                PermissionActivity.start(context, ArrayList(permissions), intent)
            }
        }

        /**
         * Reports whether one permission is granted, choosing the check by platform level and by
         * the app's target SDK.
         */
        fun hasPermission(context: Context, permission: String): Boolean {
            val permissionCheck: Int
            // Before Android M, permissions are granted at install time, so every permission
            // counts as held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true
            }
            // Apps targeting M or later use the context's own runtime check; older targets go
            // through PermissionChecker. Both results are compared with PERMISSION_GRANTED.
            if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                permissionCheck = context.checkSelfPermission(permission)
            } else {
                permissionCheck = PermissionChecker.checkSelfPermission(context, permission)
            }
            return permissionCheck == PermissionChecker.PERMISSION_GRANTED
        }
    }

    /**
     * Each step of the check has a sound, a prompt text, an optional animation and an action code.
     * The code is passed to the liveness helper, stored with each saved snapshot and included in
     * the final log.
     */
    enum class Action(@param:RawRes val soundResId: Int, val tipText: String, @param:DrawableRes val gifResId: Int?, val actionCode: Int) {
        /**
         * FRONT_LENS has no animation, so message 110 leaves the GIF view as it was. It is always
         * the first step, because currentAction starts here and buildActionQueue never adds it.
         */
        FRONT_LENS(R.raw.ms_live_front_lens, "请正对屏幕，保持人脸在框内", null, 5),
        ACTION_BLINK(R.raw.ms_live_blink, "请眨下眼睛", R.drawable.ms_live_blink, 1),
        ACTION_SHAKE_HEAD(R.raw.ms_live_shake_head, "请摇摇头", R.drawable.ms_live_shake_head, 2),
        ACTION_NOD(R.raw.ms_live_turn_down, "请上下点头", R.drawable.ms_live_head_down, 3),
        OPEN_MOUTH(R.raw.ms_live_open_mouth, "请张张嘴", R.drawable.ms_live_open_mouth, 4)
    }

    /**
     * Read from the launch intent in initDetection; later code uses it with !!, so it must be set
     * before detection begins.
     */
    private var requestModel: FaceLivingRequestModel? = null

    /**
     * Final image location: the caller's imgPath if one was given, otherwise a fixed file inside
     * tempDir. finishWithResponse deletes this file on every exit and rewrites it only on success.
     */
    private var imagePath = ""

    private var cameraHelper: CameraPreviewHelper? = null
    // 动作对应的语音
    internal var soundIds: Map<Action, Int>? = null
    /**
     * Created in initSoundPool and released in onDestroy; message 110 stops the previous stream
     * before it plays the next prompt.
     */
    var soundPool: SoundPool? = null
    // 生成的动作队列
    private var actionQueue = mutableListOf<Action>()
    // 当前动作
    internal var currentAction = Action.FRONT_LENS
    // 动作检测间隔标记
    private var frameReady = false
    // 检测开始标记
    @Volatile
    internal var detectionStarted = false
    // 动作超时
    internal val timeoutSeconds = 60
    // 计时器
    internal var tickDeadline = 0L
    // 计时动画
    private var timeAnimation: Animation? = null
    // 是否允许检测
    internal var isFrameCheckEnabled = true
    // 是否播放语音
    var soundEnabled = true
    // 语音播放的streamId
    var soundStreamId: Int = 0
    // 订单号
    private var orderNum: String? = null
    // 活体检测
    internal val livenessHelper = FaceLivenessHelper()
    // 屏幕翻拍计数
    private var screenRemarkCount = 0
    // 临时图片目录
    private val tempDir = Environment.getExternalStorageDirectory().path + File.separator + "msxf" + File.separator + "SolreVan" + File.separator
    // 活体检测过程中保存的图片及对应的动作码
    private val tempFiles = mutableListOf<Pair<File, Int>>()

    /**
     * Together with startConfirmed, gates the first action prompt in showActionPromptIfReady.
     */
    internal var soundLoaded = false
    internal var startConfirmed = false

    // 两个条件都满足时显示当前动作提示
    internal fun showActionPromptIfReady() {
        // Sends 110 only when both flags are true, so calling this after each flag is set means
        // the flag set last triggers the prompt.
        if (soundLoaded && startConfirmed) {
            Message.obtain(mHandler, 110).sendToTarget()
        }
    }

    // 延迟一秒后允许检测
    internal fun allowDetectionDelayed() {
        // Message 111 sets frameReady, so frames are ignored for the first second.
        mHandler.sendEmptyMessageDelayed(111, 1000)
        // Records when that one-second delay runs out, using the elapsedRealtime clock.
        tickDeadline = SystemClock.elapsedRealtime() + 1000
    }

    /**
     * Setup order matters: initDetection needs the inflated surface view, and the detection thread
     * must be started before its looper is handed to FrameHandler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyLog.dTag("SolreVanActivity", "onCreate开始")
        // 检查权限
        val permissionCheck = if (!hasPermission(this, Manifest.permission.CAMERA)) {
            // On a missing permission, finishWithResponse broadcasts code 1099 and calls finish;
            // the false result makes onCreate return before any layout is set.
            finishWithResponse(SolreVanResponse("1099", getString(R.string.ms_live_error_msg_permission_camera_fail)))
            false
        } else if (!hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finishWithResponse(SolreVanResponse("1099", getString(R.string.ms_live_error_msg_write_external_storage_fail)))
            false
        } else if (!hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finishWithResponse(SolreVanResponse("1099", getString(R.string.ms_live_error_msg_read_external_storage_fail)))
            false
        } else {
            true
        }
        // Stops here so that no camera, thread or sound pool is created for a screen that is
        // already finishing.
        if (!permissionCheck) {
            return
        }
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 隐藏ActionBar
        supportActionBar?.hide()
        // 设置布局
        setContentView(R.layout.ms_live_living_body_activity)
        // Applied after setContentView; SolreVanTheme.isDark is read later to choose the start
        // button's background.
        SolreVanTheme.set(this)

        // ---------------初始化控件------------start
        // 免提按钮
        findViewById<ImageView>(R.id.imgSpeaker).setOnClickListener(SpeakerToggleListener(this))
        // 返回按钮
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(BackPressListener(this))
        // The hollow rectangle of the overlay is given to the surface view and also used to place
        // the countdown just below it.
        val framingRect = findViewById<FaceDetectionView>(R.id.faceDetectionView).getHollowRect()
        // 自定义的SurfaceView
        findViewById<SolreVanSurfaceView>(R.id.surfaceView).positionRect = framingRect
        // 倒计时
        val timeParams = findViewById<FrameLayout>(R.id.lLayoutTime).layoutParams as ViewGroup.MarginLayoutParams
        // Places the countdown 45 dp below the frame, rounded to pixels. For example, at density
        // 3, 45 * 3 + 0.5 = 135.5 becomes 135 px, added to framingRect.bottom.
        timeParams.topMargin = (framingRect.bottom + (45 * resources.displayMetrics.density + 0.5f).toInt()).toInt()
        // 倒计时动画
        timeAnimation = AnimationUtils.loadAnimation(this, R.anim.ms_live_time_rotate).apply {
            // Together with INFINITE repeats and a linear interpolator, this gives one even turn
            // of the countdown icon every 3000 ms until onPause cancels it.
            duration = 3000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        // ---------------初始化控件------------end
        if (!initDetection()) {
            return
        }
        initSoundPool()
        // 启动检测线程
        detectionThread.start()
        // Frames from onPreviewFrame are posted to this handler, so detection work runs on
        // detectionThread and not on the UI thread.
        detectionHandler = FrameHandler(this, detectionThread.looper)

        // 开始检测
        val startAction: () -> Unit = ResumeDetectionAction(this)
        // With isShowGuide, detection starts only when the guide's start button is tapped;
        // otherwise startAction runs at once.
        if (requestModel?.isShowGuide == true) {
            val contentView = findViewById<FrameLayout>(android.R.id.content)
            val guideView = Ref.ObjectRef<View>()
            // Reuses a guide view that is already in the content view under this tag before
            // inflating a new one.
            guideView.element = contentView.findViewWithTag<View>("OcrGuideView")
            // The inflated guide sits 44 dp below the top and fills the rest of the content view.
            if (guideView.element == null) {
                // 加载引导布局
                val view = LayoutInflater.from(this).inflate(R.layout.ms_live_guide_view, null)
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    topMargin = (44 * resources.displayMetrics.density + 0.5f).toInt()
                }
                contentView.addView(view, layoutParams)
                guideView.element = view
            }
            // The start button's listener receives both the start action and the guide holder. A
            // Ref.ObjectRef is used because guideView.element is assigned after the holder is
            // created.
            guideView.element?.findViewById<View>(R.id.txtStart)?.apply {
                setOnClickListener(ViewDismissListener(startAction, guideView))
                // In the dark theme the start button gets its own background drawable.
                if (SolreVanTheme.isDark) {
                    setBackgroundResource(R.drawable.ms_live_bg_start_verify_dart)
                }
            }
        } else {
            startAction()
        }
        MyLog.dTag("SolreVanActivity", "onCreate结束")
    }

    /**
     * Removes all pending messages on both handlers before quitting the thread, so no queued step
     * runs against a destroyed screen. The liveness helper and sound pool are freed last.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        detectionHandler?.removeCallbacksAndMessages(null)
        // quit() drops any frame still queued on the detection looper.
        detectionThread.quit()
        livenessHelper.unInit()
        soundPool?.stop(soundStreamId)
        soundPool?.release()
    }

    /**
     * Main-thread dispatcher for the integer codes that the detection path sends through mHandler.
     */
    fun handleMessage(msg: Message) {
        val obj = msg.obj
        when (msg.what) {
            // 500 carries a Pair of code and message from dispatchDetectionResult, which becomes
            // the final response.
            500 -> {
                // 检测到错误，退出活体检测
                if (obj is Pair<*, *>) {
                    finishWithResponse(SolreVanResponse(obj.first.toString(), obj.second.toString()))
                }
            }
            // 502 drives the per-action countdown. With no obj it starts at 10; otherwise the
            // previous value is decremented. For example 10, 9, and so on down to 0, one second
            // apart.
            502 -> {
                // 倒计时
                val tick = obj as Int?
                // 如果检测完成，就不再处理倒计时时间
                if (mHandler.hasMessages(112)) {
                    // A pending 112 means the last action already passed, so the countdown must
                    // not time out over a successful result.
                    return
                }
                // A null tick marks a fresh countdown: handleFrame sends 502 without obj each time
                // it moves to a new action.
                if (tick == null) {
                    // 倒计时图标显示
                    findViewById<FrameLayout>(R.id.lLayoutTime).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgTime).startAnimation(timeAnimation)
                }
                // 倒计时文字
                val remaining = if (tick == null) 10 else tick - 1
                findViewById<TextView>(R.id.txtTime).text = remaining.toString() + "s"
                // While above zero, the next tick is posted with the new value, 1000 ms later.
                if (remaining > 0) {
                    val message = Message.obtain()
                    message.obj = remaining
                    message.what = 502
                    // 设置1000ms倒计时时间
                    mHandler.sendMessageDelayed(message, 1000)
                } else {
                    // 倒计时结束，检测超时，则退出活体检测
                    mHandler.removeCallbacksAndMessages(null)
                    // At zero, all pending messages are cleared before finishing with code 1006,
                    // so no queued prompt or success can follow the timeout.
                    finishWithResponse(SolreVanResponse("1006", getString(R.string.ms_live_error_msg_time_out_fail)))
                }
            }
            503 -> {
                // 显示提示文字
                findViewById<FaceDetectionView>(R.id.faceDetectionView).showTip(obj.toString())
            }
            504 -> {
                // 清空提示文字
                findViewById<FaceDetectionView>(R.id.faceDetectionView).clearTip()
            }
            115 -> {
                // 检测框切换状态
                findViewById<FaceDetectionView>(R.id.faceDetectionView).switchToRotate()
            }
            // 110 shows the current action's text, animation and sound. It also posts 99 for 200
            // ms, and while 99 is pending handleFrame ignores frames, so the new action is not
            // judged on a frame from the old one.
            110 -> {
                // 检测动作
                val action = currentAction
                // 限制连续通知
                mHandler.sendEmptyMessageDelayed(99, 200)
                // 显示动作文字
                findViewById<TextView>(R.id.txtTip).text = action.tipText
                // 动画不为空则显示
                if (action.gifResId != null) {
                    findViewById<GifImageView>(R.id.gifImageView).apply {
                        visibility = View.VISIBLE
                        setImageResource(action.gifResId)
                    }
                }
                // 停止播放上一个动作的语音
                soundPool?.stop(soundStreamId)
                // 播放当前动作的语音
                if (soundEnabled) {
                    // The previous stream is stopped above whether or not sound is on. A missing
                    // sound id falls back to 0, and the returned stream id is kept for the next
                    // stop.
                    soundStreamId = soundPool!!.play(soundIds!![action] ?: 0, 1f, 1f, 0, 0, 1f)
                }
            }
            // 111 reopens the gate in onPreviewFrame so that one more frame can go to the
            // detection thread.
            111 -> {
                // 允许检测
                frameReady = true
            }
            // 112 is sent when the action queue is empty after a passed action; it clears the
            // queue of messages and finishes with code 1000.
            112 -> {
                // 结束检测，检测成功
                mHandler.removeCallbacksAndMessages(null)
                finishWithResponse(SolreVanResponse("1000", "检测成功"))
            }
        }
    }

    /**
     * Single exit path: it may override the response, fixes the image result, deletes temporary
     * files, broadcasts and logs the outcome, then finishes.
     */
    private fun finishWithResponse(initialResponse: SolreVanResponse) {
        var response = initialResponse
        // 判断翻拍次数 并修改错误消息
        if (requestModel?.isDetScreenRemark == true && screenRemarkCount > 1) {
            // 人脸检测过程中翻拍过不通过
            response = SolreVanResponse("1004", getString(R.string.ms_live_error_msg_face_screen_remark))
        }
        // actionCode starts as the current action's code; on success it is replaced by the code
        // stored with the snapshot that was chosen.
        val bundle = Bundle()
        // 删除上次的截图
        var actionCode = currentAction.actionCode
        // The old image at imagePath is deleted on every outcome, so a failed or cancelled check
        // never leaves an earlier image behind.
        val lastImage = File(imagePath).apply {
            delete()
        }
        // Only code 1000 produces an image. Any other code, including one overridden to 1004
        // above, leaves imagePath deleted.
        when (response.code) {
            "1000" -> {
                // 成功，imgPath下放入一张截图
                val image = tempFiles[Random().nextInt(tempFiles.size)]
                // One snapshot is chosen at random from those saved during FRONT_LENS, OPEN_MOUTH
                // and BLINK and copied to imagePath. Overwrite can be false because the file was
                // just deleted.
                image.first.copyTo(lastImage, false)
                actionCode = image.second
                // The caller receives the image location inside the response data.
                response.data.imgPath = imagePath
            }
        }
        // 删除截的图片
        tempFiles.forEach {
            // All temporary snapshots are removed after the copy, whatever the outcome.
            it.first.delete()
        }
        bundle.putSerializable("extra_key_result", response)
        // The same result intent is sent twice: through LocalBroadcastManager, and as a normal
        // broadcast limited to this app's package. Each send is wrapped so that a failure in one
        // does not stop the other or the finish.
        val intent = Intent("com.pelnerex.ai.finance.solrevan.Detection").apply {
            putExtras(bundle)
        }
        try {
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Intent(intent) makes a copy, so setPackage does not change the intent that was
            // already sent locally.
            sendBroadcast(Intent(intent).setPackage(packageName))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The log records the order number, the chosen or current action code and the final
        // response code, and is saved before finish.
        val logs = livenessHelper.getLogs(this, orderNum, actionCode, response.code)
        MyLog.dTag("SolreVanActivity", "setResultAndFinish-> code:${response.code} message:${response.message} imgPath:${response.data?.imgPath}")
        NetLogUtils.saveLog(this, logs)
        finish()
    }

    /**
     * Prepares the camera helper, reads the launch extras, creates directories, initializes the
     * liveness helper and builds the action queue. It returns false after already finishing the
     * screen with code 1001 if the helper fails to start.
     */
    fun initDetection(): Boolean {
        // camera相关
        cameraHelper = CameraPreviewHelper(this, findViewById<SolreVanSurfaceView>(R.id.surfaceView)).apply {
            // The activity itself is the preview callback, so frames arrive in onPreviewFrame and
            // camera failure in onCameraFailed.
            cameraId = 1
            previewCallback = this@SolreVanActivity
        }

        // The cast requires the requestModel extra that LAUNCHER.start always puts in the intent.
        requestModel = intent.getSerializableExtra("requestModel") as FaceLivingRequestModel
        orderNum = intent.getStringExtra("orderNum")
        // 确定图片保存路径
        imagePath = if (requestModel?.imgPath.isNullOrBlank()) {
            // A blank or missing imgPath falls back to a fixed file name inside tempDir.
            tempDir + "FACE_LIVING_BODY_Temp.jpg"
        } else {
            requestModel!!.imgPath
        }
        // Creates the parent directory of the final image path, which may lie outside tempDir when
        // the caller gives its own path.
        File(imagePath).parentFile.apply {
            if (!exists() || !isDirectory) {
                mkdirs()
            }
        }

        // tempDir holds the per-frame snapshots written in handleFrame.
        File(tempDir).apply {
            if (!exists() || !isDirectory) {
                mkdirs()
            }
        }

        // 初始化人脸检测SDK
        val initResult = livenessHelper.init(this, requestModel!!.livenessThresholdLevel, requestModel!!.screenRemarkThreshold, timeoutSeconds, 4)
        // Threshold settings from the request and the 60-second timeout are passed to the liveness
        // helper; failing to start it ends the check.
        if (!initResult) {
            MyLog.dTag("SolreVanActivity", "初始化失败")
            finishWithResponse(SolreVanResponse("1001", getString(R.string.ms_live_error_msg_sdk_init_fail)))
            return false
        }
        // The queue is built only after a successful init, so it always holds three actions when
        // detection starts.
        buildActionQueue()
        return true
    }

    /**
     * Preloads one prompt sound per Action and registers a load listener that receives the
     * activity.
     */
    fun initSoundPool() {
        // Allows up to 10 streams on the music stream with source quality 0.
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
                .apply {
                    setOnLoadCompleteListener(SoundLoadListener(this@SolreVanActivity))
                }
        // 预加载
        soundIds = Action.values().associate {
            // Maps each Action to the sound id returned by load; message 110 looks the id up here.
            it to soundPool!!.load(this, it.soundResId, 1)
        }
    }

    /**
     * A camera that cannot open is reported with the same 1099 code and message as a missing
     * camera permission.
     */
    override fun onCameraFailed() {
        finishWithResponse(SolreVanResponse("1099", getString(R.string.ms_live_error_msg_permission_camera_fail)))
    }

    /**
     * Turns one detection result into the next step. Errors end the check, framing problems show a
     * tip and request another frame, and only SUCCESS and SCREEN_REMAKE go on to handleFrame to
     * advance the action.
     */
    internal fun dispatchDetectionResult(result: FaceDetectionResult, data: ByteArray) {
        when (result) {
            // An empty branch on purpose: the result falls through to handleFrame.
            FaceDetectionResult.SUCCESS -> {
            }
            // Each error sends 500 with a code and message, and handleMessage turns it into the
            // final response. No 111 is sent, so no further frames are taken.
            FaceDetectionResult.ERROR_NO_INIT -> {
                Message.obtain(mHandler, 500, Pair("1001", getString(R.string.ms_live_error_msg_sdk_init_fail))).sendToTarget()
                return
            }
            FaceDetectionResult.FACE_DISAPPEAR -> {
                Message.obtain(mHandler, 500, Pair("1005", getString(R.string.ms_live_error_msg_face_disappear_error))).sendToTarget()
                return
            }
            // All four image-data errors share code 1003.
            FaceDetectionResult.ERROR_IMG_DATA_LENGTH,
            FaceDetectionResult.ERROR_IMG_DATA_NONE,
            FaceDetectionResult.ERROR_FACE_BOX_OUT_IMG_DATA,
            FaceDetectionResult.ERROR_IMG_DATA_SMALL -> {
                Message.obtain(mHandler, 500, Pair("1003", getString(R.string.ms_live_error_msg_face_img_data_error))).sendToTarget()
                return
            }
            // Framing problems show a tip for 2 seconds (503, then 504 after 2000 ms) and send 111
            // right away, so detection keeps running while the tip is shown.
            FaceDetectionResult.FACE_OUT_BOX -> {
                Message.obtain(mHandler, 503, "请人脸在框内").sendToTarget()
                mHandler.sendEmptyMessageDelayed(504, 2000)
                mHandler.sendEmptyMessage(111)
                return
            }
            FaceDetectionResult.FACE_TOO_FAR -> {
                Message.obtain(mHandler, 503, "太远请靠近").sendToTarget()
                mHandler.sendEmptyMessageDelayed(504, 2000)
                mHandler.sendEmptyMessage(111)
                return
            }
            FaceDetectionResult.FACE_TOO_NEAR -> {
                Message.obtain(mHandler, 503, "太近请远离").sendToTarget()
                mHandler.sendEmptyMessageDelayed(504, 2000)
                mHandler.sendEmptyMessage(111)
                return
            }
            FaceDetectionResult.SCREEN_REMAKE -> {
                // A recaptured-screen result is counted but still accepted as a pass.
                // finishWithResponse turns the result into 1004 once the count exceeds 1 and
                // isDetScreenRemark is set.
                screenRemarkCount++
            }
            // Failed or timed-out actions replay the current prompt through 110 without advancing
            // the queue, and request another frame.
            FaceDetectionResult.UNQUALIFIED,
            FaceDetectionResult.TIME_OUT -> {
                // 切换动作
                Message.obtain(mHandler, 110).sendToTarget()
                mHandler.sendEmptyMessage(111)
                return
            }
            else -> {
                // 继续检测
                mHandler.sendEmptyMessage(111)
                return
            }
        }
        // Reached only from SUCCESS and SCREEN_REMAKE.
        handleFrame(data)
    }

    // 根据截不同的图，后续继续检测
    private fun handleFrame(byteArray: ByteArray) {
        // 刚切换动作，暂不处理
        if (mHandler.hasMessages(99)) {
            // 继续检测
            mHandler.sendEmptyMessage(111)
            // Every early return in this method sends 111 first, so detection keeps going instead
            // of waiting for a frame that never comes.
            return
        }
        // Snapshots are saved only for FRONT_LENS, OPEN_MOUTH and BLINK, so those are the only
        // frames finishWithResponse can pick on success.
        when (currentAction) {
            Action.FRONT_LENS, Action.OPEN_MOUTH, Action.ACTION_BLINK -> {
                // byte[]数组转换为Bitmap
                val w = cameraHelper!!.previewSize.height
                // Width and height are swapped from the preview size, so the bitmap is built in
                // the rotated orientation.
                val h = cameraHelper!!.previewSize.width
                // 每3个字节组成一个像素
                val length = byteArray.size
                // Packs the data three bytes at a time into opaque ARGB pixels, in red, green,
                // blue order; empty input yields no bitmap.
                val pixels: IntArray? = if (length == 0) {
                    null
                } else {
                    // A length that is not a multiple of 3 gets one extra pixel. For example, 10
                    // bytes give 4 pixels: three built from bytes 0 to 8, and the last set to
                    // black.
                    val padding = if (length % 3 != 0) 1 else 0
                    // Integer division drops the leftover bytes; padding adds back one slot for
                    // them.
                    val colors = IntArray(length / 3 + padding)
                    if (padding != 0) {
                        val last = colors.size - 1
                        // Stops before the last slot so that offset + 2 stays inside the array for
                        // every full pixel.
                        for (i in 0 until last) {
                            val offset = i * 3
                            // Each byte is first converted to an int, then shifted into the red
                            // (16) and green (8) positions, with OR 0xff000000 making alpha fully
                            // opaque.
                            colors[i] = (ByteUtils.byteToInt(byteArray[offset]) shl 16) or
                                    (ByteUtils.byteToInt(byteArray[offset + 1]) shl 8) or
                                    ByteUtils.byteToInt(byteArray[offset + 2]) or 0xff000000.toInt()
                        }
                        // 不完整的最后一个像素填充为不透明黑色
                        colors[last] = Color.BLACK
                    } else {
                        // When the length divides by 3, every slot maps to a complete three-byte
                        // group.
                        for (i in colors.indices) {
                            val offset = i * 3
                            colors[i] = (ByteUtils.byteToInt(byteArray[offset]) shl 16) or
                                    (ByteUtils.byteToInt(byteArray[offset + 1]) shl 8) or
                                    ByteUtils.byteToInt(byteArray[offset + 2]) or 0xff000000.toInt()
                        }
                    }
                    colors
                }
                // Stride equals width w, so the pixel rows are read one after another with no
                // gaps.
                val bitmap = if (pixels == null) null else Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888)
                if (bitmap == null) {
                    mHandler.sendEmptyMessage(111)
                    return
                }
                // The millisecond timestamp in the file name keeps each snapshot separate within
                // tempDir.
                val savePath = tempDir + System.currentTimeMillis() + ".temp"
                val externalStorageState = Environment.getExternalStorageState()
                var isSaveSuccess = false
                // Writes only when external storage is mounted writable. Otherwise isSaveSuccess
                // stays false and the frame is skipped without advancing the action.
                if (!TextUtils.isEmpty(externalStorageState) && externalStorageState == Environment.MEDIA_MOUNTED && externalStorageState != Environment.MEDIA_MOUNTED_READ_ONLY) {
                    val file = File(savePath)
                    //删除旧文件
                    file.delete()
                    file.parentFile.mkdirs()
                    // Both streams are declared outside the try so that the finally block can
                    // close them if any step fails.
                    var baos: ByteArrayOutputStream? = null
                    var fos: FileOutputStream? = null
                    try {
                        baos = ByteArrayOutputStream()
                        //压缩图片，直到不超过400KB
                        var quality = 100
                        // Lowers JPEG quality in steps of 6 until the output is at most 400 KB,
                        // with 4 as the lowest quality tried. For example, the run goes 100, 94,
                        // ... 10, 4, and the loop stops at 4 because 4 <= 6.
                        while (true) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                            // The size is measured in whole kilobytes, so anything under 401 KB
                            // passes.
                            if (baos.toByteArray().size / 1024 <= 400 || quality <= 6) {
                                break
                            }
                            // reset clears the earlier attempt; without it each compress would
                            // append to the previous bytes.
                            baos.reset() // 重置baos即清空baos
                            quality -= 6
                        }
                        DebugLog.log("quality=$quality")
                        // The final buffer is written in one go only after the quality is settled.
                        fos = FileOutputStream(savePath)
                        baos.writeTo(fos)
                        baos.flush()
                        baos.close()
                        fos.close()
                        // Set only after both streams are closed; the finally block closes them
                        // quietly only when this was never reached.
                        isSaveSuccess = true
                    } catch (e: Exception) {
                    } finally {
                        // Any exception is swallowed here, and the !isSaveSuccess check below
                        // turns it into another frame request.
                        if (!isSaveSuccess) {
                            ByteUtils.closeQuietly(baos)
                            ByteUtils.closeQuietly(fos)
                        }
                    }
                }

                // A frame that cannot be saved does not count as a pass; another frame is
                // requested and the action stays the same.
                if (!isSaveSuccess) {
                    MyLog.e("SolreVanActivity", "人脸检测图片保存失败")
                    mHandler.sendEmptyMessage(111)
                    return
                }
                // The action code is stored with the file so that finishWithResponse can log which
                // action produced the chosen image.
                tempFiles.add(Pair(File(savePath), currentAction.actionCode))
            }
            else -> {
            }
        }

        // 开始动作检测
        if (!detectionStarted) {
            // Set only once per screen; message 115 switches the overlay to its rotating state the
            // first time an action passes.
            detectionStarted = true
            Message.obtain(mHandler, 115).sendToTarget()
        }
        // 检测到符合的动作，就切换检测
        if (actionQueue.isNotEmpty()) {
            // 从动作队列中取出下一个动作检测
            currentAction = actionQueue.removeAt(0)
            // 切换提示语音和文案
            Message.obtain(mHandler, 110).sendToTarget()
            // 允许进行下一张检测图
            mHandler.sendEmptyMessage(111)
            // Restarts the countdown for the new action: any tick in flight is removed, and a 502
            // without obj starts again from 10.
            mHandler.removeMessages(502)
            // This runs on the detection thread; the countdown still runs on the main thread
            // because it is sent through mHandler.
            Message.obtain(mHandler, 502).sendToTarget()
        } else {
            // 检测完毕
            mHandler.sendEmptyMessage(112)
        }
    }

    /**
     * A back press is not passed to super; it is reported as code 1100 and finishWithResponse
     * closes the screen.
     */
    override fun onBackPressed() {
        finishWithResponse(SolreVanResponse("1100", getString(R.string.ms_live_error_user_cancel)))
    }

    /**
     * Leaving the screen cancels the check: keep-screen-on is cleared, pending messages and the
     * countdown animation are stopped, and an unfinished screen is reported as a user cancel.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mHandler.removeCallbacksAndMessages(null)
        timeAnimation?.cancel()
        // 页面未结束时按取消处理
        if (!isFinishing) {
            // isFinishing is already true when finishWithResponse caused the pause, so the result
            // is not broadcast a second time.
            onBackPressed()
        }
    }

    /**
     * Camera callback: passes at most one frame at a time to the detection thread, gated by
     * frameReady.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // 判断上个检测是否完成
        if (frameReady && !isFinishing) {
            // Clearing the flag before posting means later frames are dropped until a 111 message
            // sets it again.
            frameReady = false
            // copyOf gives the detection thread its own array, separate from the buffer passed to
            // this callback.
            detectionHandler?.sendMessage(Message.obtain().apply { obj = data.copyOf() })
        }
    }

    // 人脸检测
    internal fun forwardFaceMotion(data: ByteArray): ByteArray? {
        // With no preview size yet there is nothing to measure against, so another frame is
        // requested and null is returned.
        if (cameraHelper?.previewSize == null) {
            mHandler.sendEmptyMessage(111)
            return null
        }
        // 人脸检测框的最小和最大尺寸
        val imgWidth = cameraHelper!!.previewSize!!.width
        val imgHeight = cameraHelper!!.previewSize!!.height
        // Limits the face box size by the preview dimensions. For example, 640 x 480 gives minSize
        // 480 - 8 = 472 and maxSize 640 - 20 = 620.
        val minSize = min(imgHeight, imgWidth) - 8
        val maxSize = max(imgHeight, imgWidth) - 20
        val l = SystemClock.elapsedRealtime()
        MyLog.dTag("SolreVanActivity", "faceMotionDetection方法开始")
        // The current action's code tells the helper which motion to check for; the time taken and
        // the last result value are logged.
        val motionList = livenessHelper.faceMotionDetection(data, imgWidth, imgHeight, 4, 10, minSize, maxSize, currentAction.actionCode, true)
        MyLog.dTag("SolreVanActivity", "faceMotionDetection方法结束 " +
                "线程为:${Thread.currentThread().name}  方法执行时间:${SystemClock.elapsedRealtime() - l}  动作码:${currentAction.actionCode} " +
                "   是否进行屏幕翻拍:${requestModel!!.isDetScreenRemark}   人脸检测结果:${motionList.lastOrNull()}}  ")
        // The returned array comes straight from the liveness helper.
        return motionList
    }

    /**
     * Fills the queue with OPEN_MOUTH, BLINK and one of NOD or SHAKE_HEAD, in random order.
     */
    private fun buildActionQueue() {
        val random = Random()
        val actions = mutableListOf(
            Action.OPEN_MOUTH,
            Action.ACTION_BLINK
        )
        // nextInt(2) returns 0 or 1, so NOD and SHAKE_HEAD are chosen with equal odds.
        actions.add(if (random.nextInt(2) == 1) Action.ACTION_NOD else Action.ACTION_SHAKE_HEAD)
        // 随机排列三个动作
        for (i in 0 until 3) {
            // Each pass moves a random remaining action into the queue. The pool shrinks from 3 to
            // 1, so all three end up queued once each.
            actionQueue.add(actions.removeAt(random.nextInt(actions.size)))
        }
    }

    /**
     * Keeps the screen on and sets the window to full brightness while the check is visible;
     * onPause clears the keep-on flag.
     */
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val attributes = window.attributes
        // 1f is the highest value of the window's screenBrightness range.
        attributes.screenBrightness = 1f
        window.attributes = attributes
    }
}
