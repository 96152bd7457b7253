/*
 * Runs a camera screen that reads the front or back of an ID card: preview frames go to
 * OCRDetection along with a crop rectangle, and its status callback ends the screen. Every exit
 * path goes through setResultAndFinish. That method builds a Parcelable response for the current
 * cardType, uploads detection logs, finishes the activity and broadcasts the response. onCreate
 * must set the layout before initVal runs. initVal reads the intent extras, then either finishes
 * at once or creates the detector and camera and starts detection. cardType, imgPath and the
 * cached realRect are shared by every step.
 */
package com.pelnerex.ai.ocr.standard

import app.camera.preview.CameraController
import app.ocr.idcard.CryptoUtil
import app.ocr.util.ImageFileUtil
import app.ocr.util.LogUploader
import app.ocr.util.PackageWhitelist

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnerex.ai.ocr.standard.detect.OCRDetection
import com.pelnerex.ai.ocr.standard.detect.getBirthday
import com.pelnerex.ai.ocr.standard.detect.getGender
import com.pelnerex.ai.ocr.standard.detect.getQuality
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView
import com.pelnerex.ai.ocr.standard.view.OCRWindowView
import com.pelnerex.ai.ocr.standard.view.VerticalTextView
import com.pelnerex.ai.sdk.logger.MyLog

import java.io.File
import kotlin.math.max
import kotlin.math.min

class MsOCRActivity : AppCompatActivity(), CameraController.PreviewCallback, OCRDetection.CallBack {

    /**
     * 这个是相机设备
     */
    private var mCameraHelper: CameraController? = null
    /**
     * Created only in initVal after the order-number and card-type checks pass, so it stays null
     * when the screen finishes early; that is why every use goes through a safe call.
     */
    private var mOCRDetection: OCRDetection? = null
    private var isFlashLightOn = false
    /**
     * Filled from the first preview frame that reports a size; a height of zero means the size has
     * not been read yet.
     */
    private var picWidth = 0
    private var picHeight = 0

    /**
     * 屏幕的真实坐标
     */
    private var realRect: Rect? = null

    /**
     * 生成的图片路径
     */
    private var imgPath = ""

    /**
     * 卡片类型
     */
    private var cardType = MsOCR.Type.ID_CARD_FRONT

    /**
     * 订单号
     */
    private var orderNum = ""

    /**
     * 是否是横屏模式
     */
    private var isLandscape = false

    companion object {
        const val ORDER_NUM = "order_num"
        const val TYPE = "type"
        const val IS_LANDSCAPE = "is_landscape"
        const val EXTRA_KEY_RESULT = "extra_key_result"
        const val EXTRA_HAS_UPLOAD_LOG = "extra_has_upload_log"
        const val EVENT_TYPE = "event_type"
        const val MSOCR_ACTION = "com.pelnerex.ai.ocr.standard.MsOCR"

        /** 从图片中选择 */
        const val REQUEST_CODE_PICK_IMAGE = 2019
    }

    /**
     * Scales the on-screen scan window into preview pixels using the preview's short side over the
     * surface view's width. For example, with a 1920x1080 preview and a 540-pixel-wide view the
     * scale is 2, so a window edge at 20 maps to 40.
     */
    private fun getRealBitmapRect(): Rect {
        if (realRect == null) {
            val rect = getBitmapRect()
            // 横屏将短边作为宽度
            // 竖拍短边是宽度
            val w = min(mCameraHelper!!.previewSize.width,mCameraHelper!!.previewSize.height)
            val h = max(mCameraHelper!!.previewSize.width,mCameraHelper!!.previewSize.height)
            val view = findViewById<AutoFitSurfaceView>(R.id.surfaceView)
            val scale = 1.0f * w / view.width
            realRect = Rect((rect.left * scale).toInt(), (rect.top * scale).toInt(),
                    (rect.right * scale).toInt(), (rect.bottom * scale).toInt())

            // In landscape the axes are swapped so the rectangle lines up with frames passed at
            // rotation 0; (10,20,110,220) becomes (20,10,220,110).
            if (isLandscape) {
                //横屏需进行坐标转换
                val left = realRect!!.left
                val right = realRect!!.right
                val top = realRect!!.top
                val bottom = realRect!!.bottom
                realRect!!.left = top
                realRect!!.right = bottom
                realRect!!.top = left
                realRect!!.bottom = right
            }
        }
        return realRect!!
    }

    private fun initVal() {
        // The non-null assertion throws if the caller omitted ORDER_NUM, so this extra is
        // required.
        orderNum = intent.getStringExtra(ORDER_NUM)!!
        // 默认为横屏模式
        isLandscape = intent.getBooleanExtra(IS_LANDSCAPE, true)
        findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(OCRWindowView.WindowStyle.AUTO)
        // A value matching none of the branches leaves cardType at ID_CARD_FRONT and imgPath
        // unchanged.
        val type = intent.getIntExtra(TYPE, MsOCR.Type.ID_CARD_FRONT.value)
        when {
            type == MsOCR.Type.ID_CARD_FRONT.value -> {
                // 身份证
                findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_id_card_title)
                imgPath = ImageFileUtil.imageDir + "id_card_front.jpg"
                cardType = MsOCR.Type.ID_CARD_FRONT
                findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_id_card_tip)
                findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_id_card_tip)
            }
            type == MsOCR.Type.ID_CARD_BACK.value -> {
                // 身份证背面
                findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_id_card_back_title)
                cardType = MsOCR.Type.ID_CARD_BACK
                imgPath = ImageFileUtil.imageDir + "id_card_back.jpg"
                findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_id_card_tip)
                findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_id_card_tip)
            }
            type == MsOCR.Type.BANK_CARD.value -> {
                // 银行卡
                findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_bank_card_title)
                cardType = MsOCR.Type.BANK_CARD
                imgPath = ImageFileUtil.imageDir + "bank_card.jpg"
                findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_bank_card_tip)
                findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_bank_card_tip)
            }
        }

        // Landscape hides the horizontal tip, shows the vertical one and replaces the AUTO window
        // style set above.
        if (isLandscape) {
            findViewById<TextView>(R.id.txtTip).visibility = View.GONE
            findViewById<VerticalTextView>(R.id.txtTip2).visibility = View.VISIBLE
            findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(OCRWindowView.WindowStyle.LANDSCAPE)
        }

        // Returning here skips creating the detector and the camera, so nothing is left running
        // when the screen finishes.
        if (PackageWhitelist.isWhitelisted(this) && orderNum.isBlank()) {
            // 订单号不可为空
            setResultAndFinish(1001, "初始化失败", null)
            Log.e(MS_TAG, "orderNum不可为空")
            return
        }

        // Bank cards always stop here, so startDet only ever has to choose between the two ID card
        // sides.
        if (cardType == MsOCR.Type.BANK_CARD) {
            // 暂不支持本地银行卡识别
            setResultAndFinish(1001, "暂不支持本地银行卡识别", null)
            Log.e(MS_TAG, "暂不支持本地银行卡识别")
            return
        }

        // Made once the card type is known, so an init failure is reported as that card's response.
        mOCRDetection = OCRDetection(this, this, false)
        // The camera delivers its frames to onPreviewFrame through this callback.
        mCameraHelper = CameraController(this, findViewById<AutoFitSurfaceView>(R.id.surfaceView))
            .apply {
                previewCallback = this@MsOCRActivity
            }
        startDet(0)
    }

    /**
     * 发送结果
     */
    private fun setResultAndFinish(code: Int, msg: String, result: String?) {
        // Turns the flash off on every exit path, including the early ones where the camera was
        // never created.
        mCameraHelper?.setFlashMode(0)

        val bundle = Bundle()
        // 图片及数据解析
        if (code != 1000) {
            // 删除本地图片
            File(imgPath).delete()
        }

        // The result is comma-separated. For the front, fields 3, 2, 0 and 1 fill the data, and
        // field 1 also yields gender and birthday. Field 5 gives position quality and field 4
        // gives content quality, each defaulting to "0" when missing. For the back, fields 0 and 1
        // are used, and the last field gives quality.
        val str = if (result.isNullOrBlank()) null else result.split(",")
        val resultListener = when (cardType) {
            MsOCR.Type.ID_CARD_FRONT -> IdCardResponse(code, msg, null).apply {
                if (str != null && code == 1000) {
                    data = IdCardResponse.Data(imgPath, str.getOrNull(3), str.getOrNull(2), str.getOrNull(0), str.getOrNull(1),
                            gender = getGender(str.getOrNull(1)), birthday = getBirthday(str.getOrNull(1)),
                            position_quality = getQuality(str.getOrNull(5) ?: "0"),
                            content_quality = getQuality(str.getOrNull(4) ?: "0"))
                }
            }
            MsOCR.Type.ID_CARD_BACK -> IdCardBackResponse(code, msg, null).apply {
                if (str != null && code == 1000) {
                    data = IdCardBackResponse.Data(imgPath, str.getOrNull(0), str.getOrNull(1), getQuality(str.lastOrNull() ?: "0"))
                }
            }
            MsOCR.Type.BANK_CARD -> BankCardResponse(code, msg, null)
        }

        MyLog.dTag(MS_TAG, "setResultAndFinish-> $resultListener")

        bundle.putParcelable(EXTRA_KEY_RESULT, resultListener)
        // Always set to true, whatever the result code.
        bundle.putBoolean(EXTRA_HAS_UPLOAD_LOG, true)
        // finish only schedules closing, so the upload and broadcasts below still run.
        finish()

        if (cardType != MsOCR.Type.BANK_CARD) {
            // getLogs requires the EVENT_TYPE extra because of the non-null assertion. When
            // initVal returned early, mOCRDetection is null and null is passed as the logs.
            LogUploader.uploadLog(
                    cardType,
                    this@MsOCRActivity,
                    mOCRDetection?.getLogs(
                            this,
                            orderNum,
                            intent.getStringExtra(EVENT_TYPE)!!
                            , code
                    ),
                    true
            )
        }


        // The same extras are sent twice: through the local broadcast manager and as a system
        // broadcast limited to this package. Each send is wrapped separately so a failure in one
        // does not skip the other.
        val intent = Intent(MSOCR_ACTION)
            .putExtras(bundle)
        try {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            sendBroadcast(Intent(intent).setPackage(packageName))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reported with code 1099 when the camera controller signals a failure.
     */
    override fun cameraException() {
        setResultAndFinish(1099, "摄像头权限未取得", null)
    }

    /**
     * INIT_FAIL and IMG_DATA_ERROR map to 1001 and TIME_OUT maps to 1098. On SUCCESS the bitmap is
     * saved before finishing so the path placed in the response points to the file. Every other
     * status is ignored and scanning continues.
     */
    override fun ocrDetStatusChange(status: OCRDetection.Status, bitmap: Bitmap?, result: String?, rect: Rect?) {
        val code: Int
        val msg: String

        when (status) {
            OCRDetection.Status.INIT_FAIL,
                OCRDetection.Status.IMG_DATA_ERROR -> {
                code = 1001
                msg = "SDK初始化异常"
            }
            OCRDetection.Status.SUCCESS -> {
                ImageFileUtil.saveBitmap(bitmap, imgPath)
                setResultAndFinish(1000, "识别成功", result)
                return
            }
            OCRDetection.Status.TIME_OUT -> {
                code = 1098
                msg = "识别超时"
            }
            else -> return
        }
        setResultAndFinish(code, msg, null)
    }


    /**
     * Back, from the key or the header button, counts as a cancel with code 1100.
     */
    override fun onBackPressed() {
        setResultAndFinish(1100, "用户取消", null)
    }

    /**
     * Leaving the screen while it is still open counts as a cancel. Once setResultAndFinish has
     * called finish, isFinishing is true, so a later pause does not report twice.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!isFinishing) {
            setResultAndFinish(1100, "用户取消", null)
        }
    }

    /**
     * ocr扫描框在屏幕上的坐标
     */
    private fun getBitmapRect(): Rect {
        // The screen location minus the status bar height gives the scan window in window
        // coordinates before the surface view adjusts it.
        val loc = IntArray(2)
        val statusHeight = CryptoUtil.getStatusBarHeight(this)
        findViewById<OCRWindowView>(R.id.ocrWindowView).getLocationOnScreen(loc)
        var rect = Rect(loc[0], loc[1]-statusHeight, loc[0] + findViewById<OCRWindowView>(R.id.ocrWindowView).width, loc[1] + findViewById<OCRWindowView>(R.id.ocrWindowView).height - statusHeight)
        rect = findViewById<AutoFitSurfaceView>(R.id.surfaceView).getRealRect(rect)
        return rect
    }

    /**
     * Posting through a view runs the start on the main thread after delayTime. Any card type
     * other than the front maps to the back detection type.
     */
    private fun startDet(delayTime: Long = 0) {
        // 启动OCR
        findViewById<ImageView>(R.id.imgFlashLight).postDelayed({
            mOCRDetection?.startDet(if (cardType == MsOCR.Type.ID_CARD_FRONT) OCRDetection.Type.ID_CARD_FRONT else OCRDetection.Type.ID_CARD_BACK,
                    20000L)
        },delayTime)
    }

    /**
     * 切换闪光灯的状态
     */
    private fun switchFlashLight() {
        // The button's selected state and isFlashLightOn flip together. Flash mode 1 means on and
        // 0 means off, the same 0 that setResultAndFinish uses.
        findViewById<ImageView>(R.id.imgFlashLight).isSelected = !findViewById<ImageView>(R.id.imgFlashLight).isSelected
        isFlashLightOn = !isFlashLightOn
        mCameraHelper!!.setFlashMode(if (isFlashLightOn) 1 else 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initVal looks up views, so the layout has to be set first.
        setContentView(R.layout.ms_ocr_activity_ms_ocr)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.imgFlashLight).setOnClickListener {
            switchFlashLight()
        }

        // Ensures the directory exists before any image is saved into it under imgPath.
        val imgFile = File(ImageFileUtil.imageDir)
        if (!imgFile.exists()) {
            imgFile.mkdirs()
        }

        initVal()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (picHeight == 0) {
            val size = camera.parameters?.previewSize
            if (size != null) {
                picWidth = size.width
                picHeight = size.height
            }
        }
        // Portrait frames are passed with rotation 90 and landscape frames with rotation 0,
        // matching the axis swap in getRealBitmapRect.
        mOCRDetection?.onPreviewFrameYUV(data, picWidth, picHeight, realRect ?: getRealBitmapRect(),if (isLandscape) 0 else 90)
    }

    override fun onResume() {
        super.onResume()
        // The screen stays awake only between onResume and onPause, which clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
