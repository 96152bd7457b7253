/*
 * Wraps a native ID card OCR engine. init loads the license asset and starts the engine; once it
 * succeeds, the flag kept on CryptoUtil skips any later Init. startIdCardDetection and
 * stopIdCardDetection bracket a detection session, and stop only acts after a start. Each YUV or
 * RGBA image goes to a detection call that returns a raw array. Callers read the status from that
 * array with parseResultCode or parsePosResultCode, and fetch recognized text per index with
 * getTextResult. buildLogs has the engine format an event log from app and device details.
 */
package app.ocr.idcard

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.libidcardocr.IdcardOCR
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IdCardOcr {

    /**
     * Status values carried in the first element of a native result, compared as signed bytes;
     * UNKNOWN is the fallback for any byte that matches none of them.
     */
    enum class ResultCode(val code: Byte) {
        SUCCESS(0.toByte()), // 0 成功
        PROCESSING(100.toByte()), // 100 检测中
        TIME_OUT(101.toByte()), // 101 检测超时
        ERROR_NO_INIT((-101).toByte()), // -101 OCR SDK未初始化
        ERROR_IMG_DATA_LENGTH((-102).toByte()), // -102 图像数据长度不正确
        ERROR_IMG_DATA_NONE((-103).toByte()), // -103 图像数据为空
        ERROR_IMG_DATA_SMALL((-104).toByte()), // -104 图像数据太小
        ERROR_BOX_OUT_IMG_DATA((-105).toByte()), // -105 识别框越界
        UNKNOWN((-1).toByte()) // 未知
    }

    private val ocr = IdcardOCR()

    /**
     * Any array longer than one element counts as SUCCESS without reading its first byte. A
     * one-element array is matched by value, so [100] gives PROCESSING and [7] gives UNKNOWN. The
     * array must hold at least one element.
     */
    fun parseResultCode(result: ByteArray): ResultCode {
        if (result.size > 1) {
            return ResultCode.SUCCESS
        }
        return ResultCode.values().firstOrNull {
            it.code == result[0]
        } ?: ResultCode.UNKNOWN
    }

    /**
     * Same rule as parseResultCode, but the first Int is narrowed to a Byte before
     * matching. For example, 356 narrows to 100 and reads as PROCESSING.
     */
    fun parsePosResultCode(result: IntArray): ResultCode {
        if (result.size > 1) {
            return ResultCode.SUCCESS
        }
        return ResultCode.values().firstOrNull {
            it.code == result[0].toByte()
        } ?: ResultCode.UNKNOWN
    }

    @Synchronized
    fun init(context: Context): Boolean {
        // The flag lives on CryptoUtil rather than on this instance, so once any instance has
        // initialized, later calls return true without calling Init again.
        if (CryptoUtil.initialized) return true
        val success = ocr.Init(context.assets, readLicense(context))
        MyLog.dTag("MsOCR", "init is success $success")
        // Set only on success, so a failed Init is attempted again on the next call.
        if (success) CryptoUtil.initialized = true
        return success
    }

    @Synchronized
    fun startIdCardDetection(): Int {
        // Clearing the flag arms stopIdCardDetection, which otherwise returns early; the native
        // return value is passed through unparsed.
        idCardDetectionStopped = false
        MyLog.dTag("MsOCR", "startIdCardDetection")
        return ocr.IdcardDetectionStart()
    }

    @Synchronized
    fun getTextResult(index: Int): String? {
        val resultByteArray = ocr.GetTextRecResults(index)
        // An empty native result means no text for this index and becomes null; any other result
        // is decoded as UTF-8.
        return if (resultByteArray.isEmpty()) {
            null
        } else {
            String(resultByteArray, Charset.forName("utf-8")).also {
                MyLog.dTag("MsOCR", "getTextResult:  $it")
            }
        }
    }

    /**
     * Reads the whole license asset in 1 KB chunks and removes CRLF, LF and spaces. It keeps only
     * the text after the last run of '#' separators, or the whole stripped text if there is none.
     * Any failure, including a missing asset, is logged and a fixed fallback string is returned
     * instead.
     */
    private fun readLicense(context: Context): String {
        try {
            val baos = ByteArrayOutputStream()
            context.assets.open("msidcard_ocr_android.lic").use { inputStream ->
                val buffer = ByteArray(1024)
                var len: Int
                while (inputStream.read(buffer).also { len = it } != -1) {
                    baos.write(buffer, 0, len)
                }
            }
            // Decoded with the platform default charset, unlike getTextResult, which names UTF-8.
            val strKey = String(baos.toByteArray())
            return strKey
                    .replace("\r\n", "")
                    .replace("\n", "")
                    .replace(" ", "")
                    .split("############################################################")
                    .last()
        } catch (e: Exception) {
            e.printStackTrace()
            MyLog.eTag("MsOCR", "init parseLicense error")
        }
        return "ocrvendor"
    }

    /**
     * Gathers app and device details, turns blanks into null, and lets the native engine build the
     * log string. Returns null if this app's own package info cannot be read.
     */
    fun buildLogs(context: Context, content: String?, eventType: String, resultCode: String): String? {
        val packageManager = context.packageManager
        val packageInfo: PackageInfo
        packageInfo = try {
            packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
        // Only the formatting locale is fixed; the time itself comes from the device clock in the
        // default time zone.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val createTime = timeFormat.format(Date())
        val bundleId = packageInfo.packageName
        val deviceModel = Build.MODEL
        val deviceOsVersion = Build.VERSION.RELEASE
        val appVersion = packageInfo.versionName
        val sdkVersion = "1.0.1-20042001-SNAPSHOT"
        val logs = ocr.GetLogs(
                createTime.blankAsNull(),
                eventType.blankAsNull(),
                content.blankAsNull(),
                resultCode.blankAsNull(),
                bundleId.blankAsNull(),
                deviceModel.blankAsNull(),
                deviceOsVersion.blankAsNull(),
                appVersion.blankAsNull(),
                sdkVersion.blankAsNull()
        )
        MyLog.dTag("MsOCR", "getLogs->$logs")
        return logs
    }

    /**
     * Null, empty and whitespace-only strings all become null, so the native call sees one form
     * for a missing value.
     */
    private fun String?.blankAsNull(): String? {
        if (this.isNullOrBlank()) return null
        return this
    }

    /**
     * 传入图片数据区分模式获取OCR的检测结果
     */
    @Synchronized
    fun getDetectionInputDataYuv(
            detectType: Int, data: ByteArray, imgWidth: Int, imgHeight: Int,
            boxX: Int, boxY: Int, boxWidth: Int, boxHeight: Int, flag: Boolean,
            rotation: Int, threshold: Float
    ): ByteArray {
        // 将旋转角度转换为识别库的方向参数
        val orientation: Int = when (rotation) {
            // Only exactly 90, 180 and 270 map to a nonzero value; 0, -90, 360 or any other angle
            // falls to 0.
            90 -> 1
            180 -> 2
            270 -> 3
            else -> 0
        }
        // The log reports only the first result byte, read with firstOrNull so an empty result
        // logs null instead of throwing. The array itself is returned unchanged for
        // parseResultCode.
        val result = ocr.IdcardDetRecInputDataYUV(
                detectType, data, imgWidth, imgHeight, boxX, boxY, boxWidth, boxHeight,
                flag, true, true, threshold, orientation
        )
        MyLog.dTag("MsOCR", "idCardDetectionInputDataYUV" +
                "  检测类型:$detectType" +
                "  faceBoxX:$boxX" +
                " faceBoxY:$boxY" +
                "  faceBoxWidth:$boxWidth" +
                " faceBoxHeight:$boxHeight" +
                " OCR检测结果:${result.firstOrNull()}")
        return result
    }

    /**
     * 获取身份证各区域的位置信息，首位为检测结果
     */
    @Synchronized
    fun getRecPosInputDataRgba(
            detectType: Int, imgData: ByteArray, imgWidth: Int, imgHeight: Int,
            boxX: Int, boxY: Int, boxWidth: Int, boxHeight: Int, flag: Boolean,
            threshold: Float
    ): IntArray {
        // Takes the same inputs as getDetectionInputDataRgba, but returns an IntArray whose first
        // element is the status, read with parsePosResultCode.
        val result = ocr.IdcardDetRecPosInputDataRGBA(
                detectType, imgData, imgWidth, imgHeight, 4, boxX, boxY, boxWidth,
                boxHeight, flag, true, true, threshold
        )
        MyLog.dTag("MsOCR", "idCardDetRecPosInputDataRGBA" +
                "  检测类型:$detectType" +
                "  cardBoxX:$boxX" +
                " cardBoxY:$boxY" +
                "  cardBoxW:$boxWidth" +
                " cardBoxH:$boxHeight" +
                " OCR检测结果:${result.firstOrNull()}")
        return result
    }

    @Synchronized
    fun stopIdCardDetection() {
        // Ignored unless a start came since the last stop, so repeated or early calls never reach
        // IdcardDetectionStop.
        if (idCardDetectionStopped) return
        idCardDetectionStopped = true
        MyLog.dTag("MsOCR", "stopIdCardDetection")
        ocr.IdcardDetectionStop()
    }

    /**
     * Starts true, so a stop before any start does nothing; only start clears it and only stop
     * sets it.
     */
    private var idCardDetectionStopped = true

    @Synchronized
    fun getDetectionInputDataRgba(
            detectType: Int, byteArray: ByteArray, imgWidth: Int, imgHeight: Int,
            boxX: Int, boxY: Int, boxWidth: Int,
            boxHeight: Int, flag: Boolean, threshold: Float
    ): ByteArray {
        // No rotation argument is passed here, unlike the YUV path.
        val result = ocr.IdcardDetRecInputDataRGBA(
                detectType, byteArray, imgWidth, imgHeight, 4, boxX, boxY, boxWidth,
                boxHeight, flag, true, true, threshold
        )
        MyLog.dTag("MsOCR", "idCardDetectionInputDataRGBA" +
                "  检测类型:$detectType" +
                "  faceBoxX:$boxX" +
                " faceBoxY:$boxY" +
                "  faceBoxWidth:$boxWidth" +
                " faceBoxHeight:$boxHeight" +
                " OCR检测结果:${result.firstOrNull()}")
        return result
    }

}
