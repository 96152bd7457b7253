/*
 * Detects an ID card side in camera frames by passing them to the native IdCardOcr helper on a
 * background HandlerThread, and also reads the birthday and gender from an 18-character ID number
 * and maps quality codes to labels. Frames enter through onPreviewFrameRGB or onPreviewFrameYUV
 * and pass the gate in isProcessFrame, which hands out one token per accepted frame.
 * parseOcrResult hands the token back by posting to the main looper, but only when the helper asks
 * for another frame. Every result goes through mCallBack, which stops detection and then posts the
 * user callback to the main thread. startDet must run before any frame is accepted, and the
 * lifecycle observer blocks frames while the activity is paused and shuts the thread down on
 * destroy.
 */
package com.pelnerex.ai.ocr.standard.detect

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ocr.idcard.CryptoUtil
import app.ocr.idcard.IdCardOcr
import com.pelnerex.ai.sdk.logger.MyLog
import java.nio.ByteBuffer

const val TAG = "OCRDetection"

/**
 * 从18位身份证号中截取出生日期 (yyyyMMdd)
 */
fun getBirthday(idNumber: String?): String {
    // Any length other than 18 returns an empty string; otherwise characters 7 to 14 (indices 6
    // until 14) are returned as yyyyMMdd.
    if (idNumber != null && idNumber.length == 18) {
        return idNumber.substring(6, 14)
    }
    return ""
}

/**
 * 根据18位身份证号第17位判断性别，奇数为男
 */
fun getGender(idNumber: String?): String {
    if (idNumber != null && idNumber.length == 18) {
        // Index 16 is parsed with toInt, so a non-digit there throws NumberFormatException instead
        // of returning an empty string.
        return if (idNumber.substring(16, 17).toInt() % 2 != 0) "男" else "女"
    }
    return ""
}

/**
 * Any unknown code, including an empty string, falls back to "NORMAL", the same label as "0".
 */
fun getQuality(code: String): String {
    return when (code) {
        "0" -> "NORMAL"
        "1001" -> "FAILED"
        "1002" -> "FLASH"
        "1003" -> "BLUR"
        "1004" -> "ROTATE"
        "1005" -> "DARK"
        else -> "NORMAL"
    }
}

class OCRDetection(
    activity: AppCompatActivity,
    callBack: CallBack,
    val needPos: Boolean = false
) : LifecycleObserver {
    /**
     * Set only in onDestroy; after that startDet returns early and stopDet no longer posts to the
     * quit thread.
     */
    private var isDestory = false

    /**
     * Frame token: isProcessFrame clears it when it accepts a frame, and startDet or posts from
     * parseOcrResult on the main looper set it again, so at most one frame is queued at a time.
     */
    @Volatile
    private var isProcess = false
    private val ocrHelper = IdCardOcr()

    private var mDetectionHandler: Handler
    private val detectionThread: HandlerThread = HandlerThread("OcrDetectionThread")

    @Volatile
    private var isBackground = false

    /**
     * Starts true, so every frame is dropped until startDet is called.
     */
    @Volatile
    private var isStop = true
    /**
     * -1 disables the timeout; otherwise isProcessFrame compares it with the time elapsed since
     * startDetTime.
     */
    private var detTimeOut = -1L
    private var startDetTime = 0L
    private var curType = Type.ID_CARD_FRONT
    private var blurThres = 15.0f//默认检测灵敏度
    private var isDetText = true
    /**
     * Runs on whichever thread reports, either the detection thread or the frame caller's thread
     * for TIME_OUT; stopDet runs first, so any single result ends the session. mHandler is
     * declared later but is read only when a result arrives, after construction.
     */
    private val mCallBack: CallBack = object : CallBack {
        override fun ocrDetStatusChange(
            status: Status,
            bitmap: Bitmap?,
            data: String?,
            pos: Rect?
        ) {
            MyLog.dTag(
                "MsOCR",
                "ocrDetStatusChange:  status:$status  data:$data" + " pos:" + pos.toString()
            )
            stopDet()
            mHandler.post { callBack.ocrDetStatusChange(status, bitmap, data, pos) }
        }
    }

    private var isInitSuccess = true

    /**
     * The thread is started before its looper is used. The init failure goes straight to the outer
     * callBack because mHandler, declared below, is still uninitialized while this block runs.
     */
    init {
        detectionThread.start()
        mDetectionHandler = object : Handler(detectionThread.looper) {
            override fun handleMessage(msg: Message) {
                val start = SystemClock.elapsedRealtime()
                MyLog.dTag("MsOCR", "开始处理帧")
                handleCameraData(msg)
                val time = SystemClock.elapsedRealtime() - start
                MyLog.dTag("MsOCR", "结束处理帧  耗时:${time}ms")
            }
        }
        activity.lifecycle.addObserver(this)
        if (!ocrHelper.init(activity.applicationContext)) {
            isInitSuccess = false
            callBack.ocrDetStatusChange(Status.INIT_FAIL, null, null, null)
        }
    }

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            handleMainMessage(msg)
        }
    }

    /**
     * Frame layout is [bytes, width, height, crop Rect]; arg1 is 0 for RGBA and 1 for YUV, and
     * arg2 carries the rotation for YUV.
     */
    private fun handleCameraData(message: Message) {
        val frame = message.obj as Array<*>
        val data = frame[0] as ByteArray
        val picWidth = frame[1] as Int
        val picHeight = frame[2] as Int
        val rect = frame[3] as Rect
        if (needPos) {
            // In the position path the first four entries of the returned array are read as the
            // card's x, y, width and height.
            val posInputDataRGBA = ocrHelper.getRecPosInputDataRgba(
                curType.value,
                data,
                picWidth,
                picHeight,
                rect.left,
                rect.top,
                rect.width(),
                rect.height(),
                isDetText, blurThres
            )
            parseOcrResult(ocrHelper.parsePosResultCode(posInputDataRGBA)) {
                val posX = posInputDataRGBA[0]
                val posY = posInputDataRGBA[1]
                val posW = posInputDataRGBA[2]
                val posH = posInputDataRGBA[3]
                // copyPixelsFromBuffer throws unless data holds at least width*height*4 bytes, so
                // this path needs full RGBA frames.
                val bitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data))
                val pos = Rect(posX, posY, posX + posW, posY + posH)
                // The crop throws if the returned box reaches outside the frame; the full-size
                // bitmap is recycled once the crop exists.
                val cropBitmap = Bitmap.createBitmap(bitmap, pos.left, pos.top, pos.width(), pos.height())
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                mCallBack.ocrDetStatusChange(
                    Status.SUCCESS,
                    cropBitmap,
                    ocrHelper.getTextResult(curType.value),
                    pos
                )
            }
        } else {
            val detectionInputResult: ByteArray
            if (message.arg1 == 0) {
                detectionInputResult = ocrHelper.getDetectionInputDataRgba(
                    curType.value,
                    data,
                    picWidth,
                    picHeight,
                    rect.left,
                    rect.top,
                    rect.width(),
                    rect.height(),
                    isDetText, blurThres
                )
            } else {
                detectionInputResult = ocrHelper.getDetectionInputDataYuv(
                    curType.value,
                    data,
                    picWidth,
                    picHeight,
                    rect.left,
                    rect.top,
                    rect.width(),
                    rect.height(),
                    isDetText, message.arg2, blurThres
                )
            }
            parseOcrResult(ocrHelper.parseResultCode(detectionInputResult)) {
                // Rows are taken as 640 pixels of 3 bytes, so 768000 bytes gives height 400;
                // integer division drops any partial row.
                val height = detectionInputResult.size / 640 / 3
                // 每3个字节(RGB)合成一个不透明像素，不足3字节的末尾补黑色像素
                val colors: IntArray?
                if (detectionInputResult.isEmpty()) {
                    colors = null
                } else {
                    // Example: 7 bytes gives padding 1, so colors has 2+1=3 entries and last=2;
                    // pixels 0 and 1 come from bytes 0 to 5, and pixel 2 becomes opaque black.
                    // With 6 bytes there is no padding and there are two pixels.
                    val padding = if (detectionInputResult.size % 3 != 0) 1 else 0
                    colors = IntArray(detectionInputResult.size / 3 + padding)
                    val last = colors.size - padding
                    for (i in 0 until last) {
                        val offset = i * 3
                        // Alpha is forced to 0xFF; each of the three bytes goes through
                        // CryptoUtil.toUnsigned before being shifted into the red, green or blue
                        // position.
                        colors[i] = (0xFF shl 24) or (
                                ((CryptoUtil.toUnsigned(detectionInputResult[offset]) shl 16)) or
                                        ((CryptoUtil.toUnsigned(detectionInputResult[offset + 1]) shl 8)) or
                                        CryptoUtil.toUnsigned(detectionInputResult[offset + 2]))
                    }
                    if (padding != 0) {
                        colors[last] = 0xFF shl 24
                    }
                }
                // An empty result still reports SUCCESS with the text, but with a null bitmap.
                mCallBack.ocrDetStatusChange(
                    Status.SUCCESS,
                    colors?.let {
                        Bitmap.createBitmap(
                            it,
                            0,
                            640,
                            640,
                            height,
                            Bitmap.Config.ARGB_8888
                        )
                    },
                    ocrHelper.getTextResult(curType.value),
                    null
                )
            }
        }

    }

    /**
     * The size is rowBytes*height, so any row padding is kept while the caller still passes
     * bitmap.width.
     */
    private fun getPixelsRGBA(bitmap: Bitmap): ByteArray {
        // calculate how many bytes our image consists of
        val bytes = bitmap.rowBytes * bitmap.height
        val buffer = ByteBuffer.allocate(bytes) // Create a new buffer
        bitmap.copyPixelsToBuffer(buffer) // Move the byte data to the buffer
        return buffer.array()
    }

    internal fun handleMainMessage(msg: Message) {}

    /**
     * Results arrive on the main thread, except INIT_FAIL, which is raised on the thread that
     * constructs the object.
     */
    interface CallBack {
        fun ocrDetStatusChange(status: Status, bitmap: Bitmap?, data: String?, pos: Rect?)
    }


    /**
     * value is the side code passed to every native call.
     */
    enum class Type(val value: Int) {
        ID_CARD_FRONT(1), ID_CARD_BACK(2)
    }

    enum class Status {
        SUCCESS, INIT_FAIL,
        TIME_OUT,
        IMG_DATA_ERROR,
    }

    fun onPreviewFrameRGB(bitmap: Bitmap, scopeRect: Rect) {
        onPreviewFrameRGB(getPixelsRGBA(bitmap), bitmap.width, bitmap.height, scopeRect)
    }

    fun onPreviewFrameRGB(imgData: ByteArray, width: Int, height: Int, scopeRect: Rect) {
        // Each frame carries its own size and crop box to the detection thread.
        if (!isProcessFrame()) return
        // The Rect is copied, but the byte array is passed by reference, so the caller must not
        // reuse that array before the detection thread has read it.
        val frameMessage = Message.obtain(mDetectionHandler)
        frameMessage.obj = arrayOf(imgData, width, height, Rect(scopeRect))
        frameMessage.arg1 = 0
        frameMessage.sendToTarget()
    }

    fun onPreviewFrameYUV(
        imgData: ByteArray,
        width: Int,
        height: Int,
        scopeRect: Rect,
        rotationAngle: Int
    ) {
        // Both checks run before the frame gate, so they throw even while detection is stopped.
        if (needPos) throw RuntimeException(" needPos not support YUV format data")
        if (rotationAngle != 90 && rotationAngle != 0 && rotationAngle != 180 && rotationAngle != 270) throw RuntimeException(" rotationAngle only support 0 or 90 or 180 or 270")
        if (!isProcessFrame()) return
        val frameMessage = Message.obtain(mDetectionHandler)
        frameMessage.obj = arrayOf(imgData, width, height, Rect(scopeRect))
        frameMessage.arg1 = 1
        frameMessage.arg2 = rotationAngle
        frameMessage.sendToTarget()
    }

    /**
     *
     * @param newValue Float 模糊检测阈值 默认为15
     */
    fun setBlurThres(newValue: Float) {
        MyLog.dTag("MsOCR", "setBlurThres->$newValue")
        this.blurThres = newValue
    }

    /**
     * 开始进行证件检测
     * @param timeout Long 超时时间 默认30秒 传-1表示永不超时
     */
    fun startDet(type: Type, timeout: Long = 30000L, isDetText: Boolean = true) {
        this.isDetText = isDetText
        // isDetText is stored even when the call is ignored. Starting is ignored while a session
        // runs, after init failure or after destroy.
        if (!isInitSuccess || !isStop || isDestory) {
            return
        }
        isStop = false
        // Posted, so the native start is queued ahead of any frame sent later.
        mDetectionHandler.post {
            ocrHelper.startIdCardDetection()
        }
        detTimeOut = timeout
        startDetTime = SystemClock.elapsedRealtime()
        curType = type
        // Hands out the first frame token.
        isProcess = true
    }

    /**
     * 停止检测
     */
    fun stopDet() {
        // The native stop is posted, so it runs after any frame already queued.
        isStop = true
        if (isDestory) {
            return
        }
        mDetectionHandler.post {
            ocrHelper.stopIdCardDetection()
        }
    }


    /**
     * 判断是否需要处理此帧
     */
    private fun isProcessFrame(): Boolean {
        // The token is used up before the timeout check. Example: timeout 30000 with a start at
        // 1000 reports TIME_OUT once elapsedRealtime passes 31000.
        if (isStop || isBackground || !isProcess || !isInitSuccess)
            return false
        isProcess = false
        if (detTimeOut != -1L && SystemClock.elapsedRealtime() - startDetTime > detTimeOut) {
            mCallBack.ocrDetStatusChange(Status.TIME_OUT, null, null, null)
            return false
        }
        return true
    }

    /**
     * 在页面销毁时释放资源
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        isDestory = true
        // Queued frames are removed before the thread quits; the native stop then runs directly on
        // the lifecycle thread.
        mDetectionHandler.removeCallbacksAndMessages(null)
        detectionThread.quit()
        mHandler.removeCallbacksAndMessages(null)
        ocrHelper.stopIdCardDetection()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        // Only blocks frame acceptance; isStop and the token are left unchanged.
        isBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // Frames are accepted again as soon as a token is available.
        isBackground = false
        if (!isStop) {
            startDet(curType, detTimeOut, isDetText)
        }
    }

    /**
     * Runs on the detection thread. Only SUCCESS runs the block. Image-data and init errors report
     * IMG_DATA_ERROR, which ends the session. PROCESSING only returns the token, while TIME_OUT
     * and all other codes restart native detection and then return the token on the main looper.
     */
    private fun parseOcrResult(resultCode: IdCardOcr.ResultCode, function: () -> Unit) {
        when (resultCode) {
            IdCardOcr.ResultCode.TIME_OUT -> {
                // 检测超时
                ocrHelper.startIdCardDetection()
                mHandler.post { isProcess = true }
            }
            IdCardOcr.ResultCode.ERROR_IMG_DATA_LENGTH, IdCardOcr.ResultCode.ERROR_IMG_DATA_NONE,
            IdCardOcr.ResultCode.ERROR_IMG_DATA_SMALL, IdCardOcr.ResultCode.ERROR_BOX_OUT_IMG_DATA,
            IdCardOcr.ResultCode.ERROR_NO_INIT -> {
                mCallBack.ocrDetStatusChange(Status.IMG_DATA_ERROR, null, null, null)
            }
            IdCardOcr.ResultCode.PROCESSING -> {
                // 上一帧处理中
                mHandler.post { isProcess = true }
            }
            IdCardOcr.ResultCode.SUCCESS -> {
                // 检测成功，获取检测结果
                function()
            }
            else -> {
                // 继续检测
                ocrHelper.startIdCardDetection()
                mHandler.post { isProcess = true }
            }
        }
    }


    fun getLogs(context: Context, orderNum: String, eventType: String, resultCode: Int): String? {
        // The numeric resultCode is passed to the helper as its decimal string.
        return ocrHelper.buildLogs(context, orderNum, eventType, "$resultCode")
    }

}
