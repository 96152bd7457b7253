/*
 * Wraps a native face library. init starts it with a license read from assets, and unInit releases
 * it. Bitmap overloads copy pixels into a byte array marked as 4 channels and delegate to the
 * byte-array overloads. Those read face rectangles and 10 landmarks from flat int arrays, then
 * pass the landmarks back for feature vectors that getSimilarity compares. Native calls run under
 * the object's lock after checking the init flag.
 */
package com.pelnerex.ai.finance.solrevan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.libfacexlive.FaceLiveness
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset

class DetectFaceHelper {
    private val TAG = "DetectFaceHelper"
    /**
     * True only between a successful init and the next unInit.
     */
    var isInitSuccess: Boolean = false
    private val libFaceDet: FaceLiveness
    init {
        libFaceDet = FaceLiveness()
    }
    /**
     * 初始化
     *
     * @param context
     * @param iMinFaceSize 最小可检测人脸大小
     * @param iThreadNum 多线程处理人脸识别时设置的线程数量
     */
    @Synchronized
    fun init(context: Context, iMinFaceSize: Int = 60, iThreadNum: Int = 4): Boolean {
        // The native init result becomes the flag directly, so a failed init leaves the helper
        // unusable even if an earlier init worked.
        isInitSuccess = libFaceDet.RecInit(context.assets, iMinFaceSize, iThreadNum, getLicense(context), 2)
        MyLog.dTag(TAG, "init-> iMinFaceSize:${iMinFaceSize} iThreadNum:${iThreadNum} result:${isInitSuccess}")
        return isInitSuccess
    }

    /**
     * 释放掉初始化占用内存
     */
    @Synchronized
    fun unInit() {
        MyLog.dTag(TAG, "unInit")
        // Cleared before the native release, so later calls fail in assertInit rather than
        // reaching the released engine.
        isInitSuccess = false
        libFaceDet.RecUnInit()
    }
    /**
     * Throws a RuntimeException when init has not succeeded; the detection, feature and similarity
     * methods call it first.
     */
    private fun assertInit() {
        if (!isInitSuccess) {
            throw RuntimeException("未初始化或初始化未成功，无法进行调用")
        }
    }

    /**
     * Copies raw pixel memory, rowBytes times height: a 100x50 bitmap with 400 row bytes gives
     * 20000 bytes.
     */
    private fun getPixelsRGBA(image: Bitmap): ByteArray {
        // calculate how many bytes our image consists of
        val bytes: Int = image.rowBytes * image.height
        val buffer: ByteBuffer = ByteBuffer.allocate(bytes); // Create a new buffer
        image.copyPixelsToBuffer(buffer); // Move the byte data to the buffer
        return buffer.array()
    }
    /**
     * Reads the license asset whole, strips line breaks and spaces, and returns the last non-empty
     * piece between the separator lines.
     */
    private fun getLicense(context: Context): String {
        var inputStream: InputStream? = null
        var outputStream: ByteArrayOutputStream? = null
        try {
            inputStream = context.assets.open("facex_record_andorid.lic")
            outputStream = ByteArrayOutputStream()

            val buffer: ByteArray = ByteArray(1024)
            var len: Int = 0
            // read returns -1 at end of stream; also stores each chunk's byte count in len before
            // the test.
            while (inputStream!!.read(buffer).also { len = it } != -1) {
                outputStream.write(buffer, 0, len)
            }
            outputStream.flush()
            val license = String(outputStream.toByteArray(), Charset.forName("utf-8"))
                .replace("\r\n", "")
                .replace("\n", "")
                .replace(" ", "")
            // Trailing empty pieces are dropped: pieces [A, B, ""] keep [A, B] and give B. If all
            // are empty, last() throws and the catch leads to the fallback.
            val noValidEnd = license.split(Regex("############################################################"))
                .run { take(indexOfLast { it.isNotEmpty() } + 1) }.last()
            return noValidEnd
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached after any exception, such as a missing asset, so init still runs but with this
        // fixed string as the license.
        return "examplecorp"
    }
    /**
     * 获取当前图片最大人脸特征和位置
     * @param imgDate 图片的RGBA字节流
     * @param imgWidth 图片宽
     * @param imgHeight  图片高
     * @param imgChannel 图片通道，RGBA图片4
     * @return Pair<人脸特征，人脸位置>
     */
    fun getMaxFaceFeaturesAndPos(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int, isCard: Boolean = false): Pair<FloatArray, Rect>? {
        // The max-face array holds x, y, width, height at 0..3 and 10 landmarks at 4..13.
        // Detection and extraction take the lock separately.
        val features = getMaxFaceDetect(imgDate, imgWidth, imgHeight, imgChannel, isCard)
        // A null result or a single element means no face and gives null.
        if (features != null && features.size > 1) {//找到人脸
            val pointData = IntArray(10)
            System.arraycopy(features, 4, pointData, 0, 10)

            val faceFeatures = getFaceFeatures(imgDate, imgWidth, imgHeight, imgChannel, pointData)
            val faceX = features[0]
            val faceY = features[1]
            val faceWidth = features[2]
            val faceHeight = features[3]
            // Width and height become right and bottom: x 10, y 20, width 100, height 120 gives
            // Rect(10, 20, 110, 140).
            val facePos = Rect(faceX, faceY, faceX + faceWidth, faceY + faceHeight)
            MyLog.dTag(TAG, "getMaxFaceFeaturesAndPos-> has Face")
            return Pair(faceFeatures, facePos)
        }
        MyLog.dTag(TAG, "getMaxFaceFeaturesAndPos-> no Face")
        return null
    }

    /**
     * 获取当前图片最大人脸特征和位置
     * @param bitmap 图片
     * @return Pair<人脸特征，人脸位置>
     */
    fun getMaxFaceFeaturesAndPos(bitmap: Bitmap, isCard: Boolean = false): Pair<FloatArray, Rect>? {
        return getMaxFaceFeaturesAndPos(getPixelsRGBA(bitmap), bitmap.width, bitmap.height, 4, isCard)
    }

    /**
     * 获取当前图片所有人脸特征和位置
     * @param imgDate 图片的RGBA字节流
     * @param imgWidth 图片宽
     * @param imgHeight  图片高
     * @param imgChannel 图片通道，RGBA图片4
     * @return ArrayList<Pair<人脸特征，人脸位置>>
     */
    @Synchronized
    fun getAllFaceFeaturesAndPos(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int): ArrayList<Pair<FloatArray, Rect>> {
        // Element 0 is the face count, then 14 ints per face start at 1 + i*14: four for the
        // rectangle and ten landmarks. For face 1, the rectangle is at 15..18 and the landmarks at
        // 19..28.
        assertInit()
        val faceInfo = ArrayList<Pair<FloatArray, Rect>>()
        val faceDetect = getFaceDetect(imgDate, imgWidth, imgHeight, imgChannel)
        // An empty array counts as zero faces, and a zero or negative count skips the loop and
        // returns an empty list.
        val faceNum = faceDetect.firstOrNull() ?: 0
        if (faceNum > 0) {
            for (i in 0 until faceNum) {
                val faceX = faceDetect[1 + i * 14 + 0]
                val faceY = faceDetect[1 + i * 14 + 1]
                val faceWidth = faceDetect[1 + i * 14 + 2]
                val faceHeight = faceDetect[1 + i * 14 + 3]
                val facePos = Rect(faceX, faceY, faceX + faceWidth, faceY + faceHeight)
                val pointData = IntArray(10)
                pointData[0] = faceDetect[5 + i * 14]
                pointData[1] = faceDetect[5 + 1 + i * 14]
                pointData[2] = faceDetect[5 + 2 + i * 14]
                pointData[3] = faceDetect[5 + 3 + i * 14]
                pointData[4] = faceDetect[5 + 4 + i * 14]
                pointData[5] = faceDetect[5 + 5 + i * 14]
                pointData[6] = faceDetect[5 + 6 + i * 14]
                pointData[7] = faceDetect[5 + 7 + i * 14]
                pointData[8] = faceDetect[5 + 8 + i * 14]
                pointData[9] = faceDetect[5 + 9 + i * 14]

                // Init was already checked above, so the library is called directly while still
                // holding the lock.
                val faceFeatures = libFaceDet.GetFaceFeatures(imgDate, imgWidth, imgHeight, imgChannel, pointData)
                faceInfo.add(Pair(faceFeatures, facePos))
            }
        }
        MyLog.dTag(TAG, "getAllFaceFeaturesAndPos-> faces num :${faceInfo.size}")
        return faceInfo
    }

    /**
     * 获取当前图片所有人脸特征和位置
     * @param bitmap 图片
     * @return ArrayList<Pair<人脸特征，人脸位置>>
     */
    @Synchronized
    fun getAllFaceFeaturesAndPos(bitmap: Bitmap): ArrayList<Pair<FloatArray, Rect>> {
        return getAllFaceFeaturesAndPos(getPixelsRGBA(bitmap), bitmap.width, bitmap.height, 4)
    }

    /**
     * 获取当前图片人脸个数
     * @param bitmap 图片
     * @return 图片人脸个数
     */
    fun getFaceNum(bitmap: Bitmap): Int {
        return getFaceNum(getPixelsRGBA(bitmap), bitmap.width, bitmap.height, 4)
    }

    /**
     * 获取当前图片人脸个数
     * @param imgDate 图片的RGBA字节流
     * @param imgWidth 图片宽
     * @param imgHeight  图片高
     * @param imgChannel 图片通道，RGBA图片4
     * @return 图片人脸个数
     */
    fun getFaceNum(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int): Int {
        val faceDetect = getFaceDetect(imgDate, imgWidth, imgHeight, imgChannel)
        // An empty array or a negative leading value is reported as 0.
        val faceNum = (faceDetect.firstOrNull() ?: 0).coerceAtLeast(0)
        MyLog.dTag(TAG, "getFaceNum -> $faceNum")
        return faceNum
    }

    fun hasFace(bitmap: Bitmap): Boolean {
        return hasFace(getPixelsRGBA(bitmap), bitmap.width, bitmap.height, 4)
    }

    fun hasFace(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int): Boolean {
        // Any non-empty result counts as a face here, whereas getMaxFaceFeaturesAndPos needs more
        // than one element.
        val features = getMaxFaceDetect(imgDate, imgWidth, imgHeight, imgChannel)
        val hasFace = (features?.size ?: 0) > 0
        MyLog.dTag(TAG, "hasFace->${hasFace}")
        return hasFace
    }

    /**
     * 获取当前图片所有人脸信息
     * @param imgDate 图片的RGBA字节流
     * @param imgWidth 图片宽
     * @param imgHeight  图片高
     * @param imgChannel 图片通道，RGBA图片4
     * @param isCard
     * @return 首位为人脸个数，其后每个人脸14位：faceRect.x, faceRect.y, faceRect.width, faceRect.height, pointData[0..9]
     */
    @Synchronized
    private fun getFaceDetect(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int, isCard: Boolean = false): IntArray {
        assertInit()
        // isCard is passed straight to the library; the public callers here leave it false.
        val faceDetect = libFaceDet.FaceDetect(imgDate, imgWidth, imgHeight, imgChannel, isCard)
        return faceDetect
    }

    @Synchronized
    private fun getMaxFaceDetect(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int, isCard: Boolean = false): IntArray? {
        assertInit()
        // May return null; callers treat null as no face.
        val maxFaceDetect = libFaceDet.MaxFaceDet(imgDate, imgWidth, imgHeight, imgChannel, isCard)
        return maxFaceDetect
    }

    /**
     * 提取人脸特征
     * @param imgDate 图片的RGBA字节流
     * @param imgWidth 图片宽
     * @param imgHeight  图片高
     * @param imgChannel 图片通道，RGBA图片4
     * @param pointData 关键点坐标数据
     * @return 人脸特征
     */
    @Synchronized
    private fun getFaceFeatures(imgDate: ByteArray, imgWidth: Int, imgHeight: Int, imgChannel: Int, pointData: IntArray): FloatArray {
        assertInit()
        // Callers pass the 10 landmark values read from a detection of the same image bytes.
        return libFaceDet.GetFaceFeatures(imgDate, imgWidth, imgHeight, imgChannel, pointData)
    }

    /**
     * 对两个人脸特征进行比对，得到相似度
     * @param faceFeature1 要比对的前图片脸特征
     * @param faceFeature2 要用来对比的后图片脸特征
     * @return 相似度
     */
    @Synchronized
    fun getSimilarity(faceFeature1: FloatArray, faceFeature2: FloatArray): Double {
        // The library computes the score; this adds only the init check and the lock.
        assertInit()
        MyLog.dTag(TAG, "getSimilarity")
        val similarity = libFaceDet.GetSimilarity(faceFeature1, faceFeature2)
        return similarity
    }
}
