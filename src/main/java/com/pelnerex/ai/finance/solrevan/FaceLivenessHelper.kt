/*
 * Wraps a native face liveness engine for one detection flow. init reads a license text from
 * assets and passes it to the engine with the detection thresholds. startFaceMotionDetection opens
 * a session, and faceMotionDetection then feeds it frames. Each frame returns a byte array whose
 * last byte parseFaceDetResult maps to a FaceDetectionResult, and unInit releases the engine. The
 * methods that drive the engine lifecycle are synchronized on the helper, so calls from different
 * threads run one at a time.
 */
package com.pelnerex.ai.finance.solrevan

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.libfacexlive.FaceLiveness
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val TAG = "FaceLivenessHelper"

/**
 *@description: 人脸活体检测
 */
internal class FaceLivenessHelper {
    private val faceLiveness: FaceLiveness = FaceLiveness()

    @Synchronized
    fun init(
        context: Context,
        iLivenessThresLevel: Int = 1,
        fScreenDetThres: Float = 0.95f,
        iMinFaceSize: Int = 60,
        iThreadNum: Int = 4
    ): Boolean {
        // If the asset cannot be opened or read, LiveInit receives this starting text.
        var text = "acme"
        try {
            val inputStream = context.assets.open("facex_live_android.lic")
            text = readStream(inputStream)
            // Line breaks and spaces are stripped first, then only the text after the last
            // separator line is kept. If no separator appears, split returns one element, so
            // last() yields the whole stripped text.
            text = text.replace("\r\n", "")
                .replace("\n", "")
                .replace(" ", "")
                .split("############################################################")
                .last()
        } catch (e: Exception) {
            // The failure is only printed, and init still goes on to call LiveInit with whatever
            // text holds.
            e.printStackTrace()
        }

        // The engine's own return value decides whether init reports success.
        val value = faceLiveness.LiveInit(
            context.assets,
            iLivenessThresLevel,
            fScreenDetThres,
            iMinFaceSize,
            iThreadNum,
            text,
            1
        )
        MyLog.dTag(
            TAG,
            "init-> iLivenessThresLevel:$iLivenessThresLevel fScreenDetThres:$fScreenDetThres iMinFaceSize:$iMinFaceSize iThreadNum:$iThreadNum result:$value"
        )
        return value
    }

    @Synchronized
    fun unInit() {
        MyLog.dTag(TAG, "unInit")
        faceLiveness.LiveUnInit()
    }

    /**
     * 在调用人脸动作检测接口前，需要先开启检测
     */
    @Synchronized
    fun startFaceMotionDetection(): Int {
        MyLog.dTag(TAG, "startFaceMotionDetection")
        return faceLiveness.FaceMotionDetectionStart()
    }

    /**
     * @param imgData 输入原始数据
     * @param imgWidth 输入的图像的宽度
     * @param imgHeight 输入的图像的高度
     * @param faceBoxX faceBox是一个矩形框，该框用于定义原始数据中人脸所在的位置
     * @param faceBoxY faceBox是一个矩形框，该框用于定义原始数据中人脸所在的位置
     * @param faceBoxWidth faceBox是一个矩形框，该框用于定义原始数据中人脸所在的位置
     * @param faceBoxHeight faceBox是一个矩形框，该框用于定义原始数据中人脸所在的位置
     * @param iMotionCode 为此次请求指定活体类型
     * @param bScreenDet 是否需要进行翻拍检测
     * @return 结果的最后一个字节为检测结果码
     */
    @Synchronized
    fun faceMotionDetection(
        imgData: ByteArray,
        imgWidth: Int,
        imgHeight: Int,
        faceBoxX: Int,
        faceBoxY: Int,
        faceBoxWidth: Int,
        faceBoxHeight: Int,
        iMotionCode: Int,
        bScreenDet: Boolean = true
    ): ByteArray {
        val value = faceLiveness.FaceMotionDetectionInputData(
            imgData,
            imgWidth,
            imgHeight,
            faceBoxX,
            faceBoxY,
            faceBoxWidth,
            faceBoxHeight,
            iMotionCode,
            bScreenDet
        )
        // The last byte is the result code that parseFaceDetResult decodes.
        MyLog.dTag(TAG, "faceMotionDetection-> iMotionCode:$iMotionCode  result:${value.last()}")
        return value
    }

    /**
     * Null, empty and whitespace-only strings all become null, so the engine never receives blank
     * text.
     */
    private fun String?.ifEmptyToNull(): String? = if (this.isNullOrBlank()) null else this

    /**
     * Returns null only when the package lookup fails. Any other exception propagates, and unlike
     * the engine calls above this method is not synchronized.
     */
    fun getLogs(context: Context, orderNum: String?, actionId: Int, resultCode: String): String? =
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Uses the current time, formatted with a fixed locale so the digits do not depend on
            // the device language.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

            faceLiveness.GetLogs(
                date.ifEmptyToNull(),
                orderNum.ifEmptyToNull(),
                actionId,
                resultCode.ifEmptyToNull(),
                packageInfo.packageName.ifEmptyToNull(),
                android.os.Build.MODEL.ifEmptyToNull(),
                android.os.Build.VERSION.RELEASE.ifEmptyToNull(),
                packageInfo.versionName.ifEmptyToNull(),
                "2.0.6-20030305-SNAPSHOT".ifEmptyToNull()
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

    /**
     * Each code is compared against the last byte of a detection result, so every value must fit a
     * signed byte (-128..127). For example, a last byte of 104 means FACE_OUT_BOX.
     */
    enum class FaceDetectionResult(val code: Byte) {
        SUCCESS(99),
        PROCESSING(100),
        TIME_OUT(101),
        SCREEN_REMAKE(102),
        UNQUALIFIED(103),
        FACE_OUT_BOX(104),
        FACE_TOO_FAR(105),
        FACE_TOO_NEAR(106),
        FACE_DISAPPEAR(107),
        PROCESSING_SLOW(119),
        ERROR_NO_INIT(-101),
        ERROR_IMG_DATA_LENGTH(-102),
        ERROR_IMG_DATA_NONE(-103),
        ERROR_IMG_DATA_SMALL(-104),
        ERROR_FACE_BOX_OUT_IMG_DATA(-105),
        UNKNOWN(-1)
    }

    /**
     * An empty array, or a last byte that matches no code, gives UNKNOWN. Only matched values are
     * logged. For example, a result ending in -101 returns ERROR_NO_INIT.
     */
    fun parseFaceDetResult(result: ByteArray): FaceDetectionResult {
        if (result.isEmpty()) {
            return FaceDetectionResult.UNKNOWN
        }
        return FaceDetectionResult.values().firstOrNull {
            it.code == result[result.size - 1]
        }?.let {
            MyLog.dTag(TAG, "parseFaceDetResult-> $it")
            it
        } ?: FaceDetectionResult.UNKNOWN
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. use closes the stream, and the
     * bytes are decoded as UTF-8, which is the default of Kotlin's String(ByteArray).
     */
    fun readStream(inputStream: InputStream): String {
        val outputStream = ByteArrayOutputStream()
        inputStream.use {
            val buffer = ByteArray(1024)
            var len: Int
            while (it.read(buffer).also { len = it } != -1) {
                outputStream.write(buffer, 0, len)
            }
        }
        return String(outputStream.toByteArray())
    }
}
