/*
 * Runs a capture screen that photographs or crops an ID card side or a bank card, uploads the
 * image for recognition and reports the outcome to the caller. onCreate calls initView to wire the
 * buttons, then initVal to read the intent extras, pick the card type, image path and window
 * style, create the OcrApiClient, and either load an album file into the crop view or start the
 * camera preview. A shutter press only sets isTakingPhoto, so the next preview frame is cropped to
 * the on-screen window and shown for confirmation. Confirmation goes through mHandler to
 * handleMessage, which calls detectionPicture to rotate, save and upload the image. Back, pause
 * and every server reply end in setResultAndFinish, which broadcasts a typed result and closes the
 * activity.
 */
package com.pelnerex.ai.ocr.standard

import app.ocr.callback.WeakCallbackHandler
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.camera.preview.CameraController
import app.ocr.idcard.CryptoUtil
import app.ocr.callbacks.OcrApiClient
import app.ocr.sdk.lib.core.net.OcrResponse
import app.ocr.util.ImageFileUtil
import app.ocr.util.LogUtil
import app.ocr.util.PackageWhitelist
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.model.InitData
import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView
import com.pelnerex.ai.ocr.standard.view.CropView
import com.pelnerex.ai.ocr.standard.view.OCRWindowView
import com.pelnerex.ai.ocr.standard.view.VerticalTextView
import com.pelnerex.ai.sdk.logger.MyLog
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONObject

class MsOCRNetActivity : AppCompatActivity(), CameraController.PreviewCallback, Handler.Callback {

    /**
     * Stays 0 in this class, so every startCamera call here opens the same camera.
     */
    private var cameraId: Int = 0
    private var isFlashLightOn = false
    private var mBitmap: Bitmap? = null
    private var mCameraHelper: CameraController? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Set by takePhoto and read by onPreviewFrame, which captures a frame on the next callback.
     * enterTakeOverMode and onResume clear it, and enterPreviewMode does nothing while it is set.
     */
    private var isTakingPhoto = false
    private var isFromAlbum = false
    private var isLandscape = false
    /**
     * Set by initVal from the card type; detectionPicture writes the upload image here and
     * setResultAndFinish deletes it unless the result is a success.
     */
    private var imgPath = ""
    private lateinit var mOCRApi: OcrApiClient
    /**
     * Messages sent here come back to handleMessage; the activity is held only through a
     * WeakReference.
     */
    private val mHandler = WeakCallbackHandler(WeakReference(this))

    private var cardType: MsOCR.Type = MsOCR.Type.ID_CARD_FRONT
    private var orderNum = ""


    /**
     * Camera failures end the screen at once with code 1099 and no data.
     */
    override fun cameraException() {
        setResultAndFinish(1099, "摄像头权限未取得", null)
    }

    private fun initVal() {
        isFromAlbum = intent.getBooleanExtra(IS_FROM_ALBUM, false)
        orderNum = intent.getStringExtra(ORDER_NUM) ?: ""
        isLandscape = intent.getBooleanExtra(IS_LANDSCAPE, true)
        // An unknown TYPE value matches no branch, so cardType keeps its ID_CARD_FRONT default and
        // no title, tip or window style is set.
        when (intent.getIntExtra(TYPE, MsOCR.Type.ID_CARD_FRONT.value)) {
            MsOCR.Type.ID_CARD_FRONT.value -> {
                findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_id_card_title)
                this.cardType = MsOCR.Type.ID_CARD_FRONT
                this.imgPath = ImageFileUtil.imageDir + "id_card_front" + ".jpg"
                findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(OCRWindowView.WindowStyle.MANUAL_ID_CARD_FRONT)
                findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_id_card_tip)
                findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_id_card_tip)
            }
            MsOCR.Type.ID_CARD_BACK.value -> {
                findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_id_card_back_title)
                this.cardType = MsOCR.Type.ID_CARD_BACK
                this.imgPath = ImageFileUtil.imageDir + "id_card_back" + ".jpg"
                findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(OCRWindowView.WindowStyle.MANUAL_ID_CARD_BACK)
                findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_id_card_tip)
                findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_id_card_tip)
            }
            MsOCR.Type.BANK_CARD.value -> {
                findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_bank_card_title)
                this.cardType = MsOCR.Type.BANK_CARD
                this.imgPath = ImageFileUtil.imageDir + "bank_card" + ".jpg"
                findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(OCRWindowView.WindowStyle.MANUAL_BANK_CARD)
                findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_bank_card_tip)
                findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_bank_card_tip)
            }
        }
        // This runs after the card-type branch, so in landscape the window style it set is
        // replaced by LANDSCAPE and the vertical tip replaces the horizontal one.
        if (isLandscape) {
            findViewById<TextView>(R.id.txtTip).visibility = View.GONE
            findViewById<VerticalTextView>(R.id.txtTip2).visibility = View.VISIBLE
            findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(OCRWindowView.WindowStyle.LANDSCAPE)
        }

        val initData = intent.getParcelableExtra<InitData>(KEY_INIT_DATA)
        // mOCRApi is not initialised on this path; setResultAndFinish has already finished the
        // activity, so the return keeps later code from using it.
        if (initData == null) {
            setResultAndFinish(1001, "初始化失败", null)
            MyLog.eTag("MsOCR", "appKey or appSecret or publicKey  is NULL")
            return
        }
        // orderNum is required only for whitelisted packages; other packages may leave it blank.
        if (PackageWhitelist.isWhitelisted(this@MsOCRNetActivity)) {
            if ( orderNum.isBlank()) {
                setResultAndFinish(1001, "初始化失败", null)
                Log.e("MsOCR", "orderNum不可为空")
                return
            }
        }

        mOCRApi = OcrApiClient(initData,intent.getStringExtra(EVENT_TYPE))
        val packageName = packageName
        mOCRApi.queryPackage(packageName)
        // Album mode skips the camera entirely, so mCameraHelper stays null and the flash and
        // shutter controls are hidden by enterCropMode.
        if (isFromAlbum) {
            enterCropMode()
            val path = intent.getStringExtra(ALBUM_SELECT_FILE_PATH)
            // A missing path goes through onBackPressed, so the caller receives the cancel result
            // with code 1100.
            if (path == null) {
                onBackPressed()
            } else {
                findViewById<CropView>(R.id.cropView).setFilePath(path)
            }
        } else {
            val viewSurface = findViewById<AutoFitSurfaceView>(R.id.surfaceView)
            mCameraHelper = CameraController(this, viewSurface)
            mCameraHelper!!.previewCallback = this
            enterPreviewMode()
        }
    }

    /**
     * Sole exit point for a result. On success (code 1000) data is parsed into the card-specific
     * response together with imgPath. Any other code leaves the response data null.
     */
    private fun setResultAndFinish(
        code: Int,
        message: String?,
        data: JSONObject? = null
    ) {
        LogUtil.d(
            TAG, "setResultAndFinish-> code:" + code
                    + " message:" + message
                    + "  data:" + data
        )
        // Turns the flash off before leaving; in album mode mCameraHelper is null and this is
        // skipped.
        mCameraHelper?.setFlashMode(0)
        val bundle = Bundle()
        // Only a successful result keeps the saved image, because parseData receives imgPath.
        // Example: back press gives code 1100, the file is deleted, and the broadcast carries code
        // 1100 with null data.
        if (code != 1000) {
            File(imgPath).delete()
        }
        when(cardType){
            MsOCR.Type.BANK_CARD ->{
                val result = BankCardResponse(code, message, null)
                if (data != null && code == 1000) {
                    val bankCardData = BankCardResponse.parseData(data, imgPath)
                    result.data = bankCardData
                }
                MyLog.dTag(
                    "MsOCR", "setResultAndFinish-> code:" + code
                            + " message:" + message
                            + "  data:" + bundle
                )
                bundle.putParcelable(EXTRA_KEY_RESULT, result)
            }
            MsOCR.Type.ID_CARD_FRONT ->{
                val result = IdCardResponse(code, message, null)
                if (data != null && code == 1000) {
                    val idCardData = IdCardResponse.parseData(data, imgPath)
                    result.data = idCardData
                }
                MyLog.dTag(
                    "MsOCR", "setResultAndFinish-> code:" + code
                            + " message:" + message
                            + "  data:" + bundle
                )
                bundle.putParcelable(EXTRA_KEY_RESULT, result)
            }
            MsOCR.Type.ID_CARD_BACK ->{
                val result = IdCardBackResponse(code, message, null)
                if (data != null && code == 1000) {
                    val idCardData = IdCardBackResponse.parseData(data, imgPath)
                    result.data = idCardData
                }
                MyLog.dTag(
                    "MsOCR", "setResultAndFinish-> code:" + code
                            + " message:" + message
                            + "  data:" + bundle
                )
                bundle.putParcelable(EXTRA_KEY_RESULT, result)
            }
        }

        // finish() only schedules the close, so the activity can still be used as a Context for
        // the broadcasts below.
        finish()
        val intent = Intent(MSOCR_ACTION_NET)
            .putExtras(bundle)
        // The same intent goes out twice: once through LocalBroadcastManager and once as a normal
        // broadcast limited to this app's package. Each send has its own try, so a failure in one
        // does not stop the other.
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

    override fun onBackPressed() {
        setResultAndFinish(1100, "用户取消", null)
    }

    /**
     * Leaving the foreground counts as a cancel. If the activity is not already finishing, it
     * reports 1100 and closes, so a paused capture is never resumed.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!isFinishing) {
            setResultAndFinish(1100, "用户取消", null)
        }
    }

    /**
     * Rotates the confirmed bitmap by -90 degrees, saves it to imgPath and uploads that file.
     * Example: a 400×600 crop becomes a 600×400 image.
     */
    private fun detectionPicture(srcBitmap: Bitmap) {
        showLoading("识别中···")
        val width = srcBitmap.width
        val height = srcBitmap.height

        val matrix = Matrix()
        matrix.postRotate(-90F)
        val rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true)

        ImageFileUtil.saveBitmap(rotatedBitmap,imgPath)
        // Reply handling: the dialog is always hidden, and replies are ignored once the activity
        // is finishing. Code 1000 is passed on with its data, 500 is reported as 1002, and any
        // other code posts WHAT_FACE_OCR_ERROR so the user can retry.
        val api: ((OcrResponse) -> Unit) = api@{ response ->
            hideLoading()
            if (isFinishing) return@api
            if (response.code == 1000) {
                setResultAndFinish(response.code, response.message, response.data)
            } else if (response.code == 500) {
                setResultAndFinish(1002, "网络异常")
            } else {
                mHandler.sendEmptyMessage(WHAT_FACE_OCR_ERROR)
            }
        }
        // Bank cards use the plain upload; ID cards send a flag that is true for the front side
        // and false for the back.
        if (this.cardType == MsOCR.Type.BANK_CARD) {
            mOCRApi.uploadImage(File(imgPath), api)
        } else {
            mOCRApi.uploadImageWithCategory(File(imgPath), this.cardType == MsOCR.Type.ID_CARD_FRONT, api)
        }
    }

    private fun enterCropMode() {
        findViewById<ImageView>(R.id.imgFlashLight).visibility = View.GONE
        findViewById<View>(R.id.cropView).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupSelectControl).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupTakeResult).visibility = View.GONE
        findViewById<SurfaceView>(R.id.surfaceView).visibility = View.GONE
        findViewById<ImageView>(R.id.imgTakePhoto).visibility = View.GONE
    }

    /**
     * Returns the screen to the live camera view. The shown image is cleared before mBitmap is
     * recycled, so the ImageView never holds a recycled bitmap. This does not restart the camera,
     * so callers call startCamera afterwards.
     */
    private fun enterPreviewMode() {
        if (isTakingPhoto) {
            return
        }

        findViewById<ImageView>(R.id.imgFlashLight).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgTakePhoto).visibility = View.VISIBLE
        findViewById<View>(R.id.cropView).visibility = View.GONE
        findViewById<Group>(R.id.groupTakeResult).visibility = View.GONE
        findViewById<ImageView>(R.id.imgShowTakeView).setImageBitmap(null)
        mBitmap?.recycle()
        mBitmap = null


    }

    /**
     * Shows the captured frame for confirmation. It resets isTakingPhoto so later preview frames
     * are not captured again.
     */
    private fun enterTakeOverMode() {
        if (mBitmap == null) {
            // Cannot enter this mode
            return
        }
        findViewById<ImageView>(R.id.imgFlashLight).visibility = View.GONE
        findViewById<ImageView>(R.id.imgShowTakeView).setImageBitmap(mBitmap)
        findViewById<Group>(R.id.groupTakeResult).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupSelectControl).visibility = View.GONE
        findViewById<ImageView>(R.id.imgTakePhoto).visibility = View.GONE
        isTakingPhoto = false

    }

    /**
     * Builds the capture window's bounds in the same coordinates as the surface view. The screen
     * position is shifted up by the status bar height, then converted by getRealRect. Example:
     * window at (40, 300), size 600×380, status bar 60 gives Rect(40, 240, 640, 620) before
     * conversion.
     */
    private fun getBitmapRect(): Rect {
        val array = IntArray(2)
        val statusBarHeight = CryptoUtil.getStatusBarHeight(this)

        findViewById<OCRWindowView>(R.id.ocrWindowView).getLocationOnScreen(array)
        val rect = Rect(array[0], array[1] - statusBarHeight, array[0] + findViewById<OCRWindowView>(R.id.ocrWindowView).width, array[1] + findViewById<OCRWindowView>(R.id.ocrWindowView).height - statusBarHeight)
        return findViewById<AutoFitSurfaceView>(R.id.surfaceView).getRealRect(rect)
    }

    private fun hideLoading() {
        mProgressDialog?.dismiss()
    }

    /**
     * Only attaches click listeners, so it can run before initVal. The retake handler uses
     * mCameraHelper!!, which is only set in camera mode.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.imgFlashLight).setOnClickListener { view -> switchFlashLight() }
        findViewById<ImageView>(R.id.imgTakePhoto).setOnClickListener { view -> takePhoto() }
        findViewById<ImageView>(R.id.imgPhotoCancel).setOnClickListener {
            enterPreviewMode()
            mCameraHelper!!.startCamera(cameraId)
        }
        findViewById<ImageView>(R.id.imgPhotoOk).setOnClickListener {
            mHandler.sendEmptyMessage(WHAT_CONFIRM_PICTURE)
        }
        findViewById<ImageView>(R.id.imgSelectOk).setOnClickListener {
            // In album mode the crop view is cut to the window rectangle, and the result goes
            // through the same WHAT_CONFIRM_PICTURE path as a camera capture.
            mBitmap = findViewById<CropView>(R.id.cropView).crop(getBitmapRect())
            mHandler.sendEmptyMessage(WHAT_CONFIRM_PICTURE)
        }
        findViewById<ImageView>(R.id.imgSelectCancel).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.imgSelectRotate).setOnClickListener { findViewById<CropView>(R.id.cropView).rotate(90) }
    }

    /**
     * Creates the dialog once and reuses it, updating only the message. It is made non-cancelable
     * so back cannot dismiss it while an upload is pending.
     */
    private fun showLoading(tip: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", "", false, true)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mProgressDialog!!.setMessage(tip)
        mProgressDialog!!.setCancelable(false)
        if (!mProgressDialog!!.isShowing) {
            mProgressDialog!!.show()
        }
    }

    /**
     * Keeps the button's selected state and isFlashLightOn toggling together and passes 1 for on
     * or 0 for off to the camera.
     */
    private fun switchFlashLight() {
        findViewById<ImageView>(R.id.imgFlashLight).isSelected = !findViewById<ImageView>(R.id.imgFlashLight).isSelected
        isFlashLightOn = !isFlashLightOn
        mCameraHelper!!.setFlashMode(if (isFlashLightOn) 1 else 0)
    }


    /**
     * Does not capture itself; onPreviewFrame captures on the next frame while the flag is set.
     * Repeated taps before then are ignored.
     */
    private fun takePhoto() {
        if (isTakingPhoto) {
            return
        }

        isTakingPhoto = true
    }


    /**
     * Always returns true, marking every message as handled. A confirm with no bitmap falls back
     * to the live preview. After a recognition error, camera mode restarts the preview, while
     * album mode stays in the crop view so the user can crop again.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            WHAT_CONFIRM_PICTURE -> {
                if (mBitmap != null) {
                    detectionPicture(mBitmap!!)
                } else {
                    enterPreviewMode()
                    mCameraHelper?.startCamera(cameraId)
                }
            }
            WHAT_FACE_OCR_ERROR -> {
                Toast.makeText(this@MsOCRNetActivity, "识别失败，请重试", Toast.LENGTH_SHORT).show()
                if (!isFromAlbum) {
                    enterPreviewMode()
                    mCameraHelper?.startCamera(cameraId)
                }
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ms_ocr_activity_ms_ocr_net)
        // The image directory must exist before detectionPicture saves into imgPath.
        val file = File(ImageFileUtil.imageDir)
        if (!file.exists()) file.mkdirs()
        initView()
        initVal()


    }

    override fun onDestroy() {
        super.onDestroy()
        mProgressDialog?.dismiss()
        mProgressDialog = null
    }

    /**
     * picWidth and picHeight are read from the camera once, on the first frame that reports a
     * preview size, and kept after that.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (picHeight == 0) {
            val size = camera.parameters?.previewSize
            if (size != null) {
                picWidth = size.width
                picHeight = size.height
            }
        }

        if (isTakingPhoto) {
            // Two frames are taken from the same data: one cropped to the window for upload, and
            // one uncropped as the background behind the confirmation view. The camera is stopped
            // so no further frames arrive.
            mBitmap = mCameraHelper!!.captureFrame(data, getBitmapRect())
            findViewById<ImageView>(R.id.imgBgTake).setImageBitmap(mCameraHelper!!.captureFrame(data, null))
            enterTakeOverMode()
            mCameraHelper!!.stopCamera()
        }
    }

    /**
     * Keeps the screen awake while visible; onPause clears the flag. isTakingPhoto is reset so no
     * capture carries over.
     */
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isTakingPhoto = false
    }

    var picHeight: Int = 0
    var picWidth: Int = 0

    /**
     * TYPE through EVENT_TYPE are intent extra keys read by initVal. MSOCR_ACTION_NET and
     * EXTRA_KEY_RESULT are the broadcast action and result key. The WHAT_ values are handleMessage
     * ids.
     */
    companion object {
        const val TAG = "MsOCRNetActivity"
        const val WHAT_FACE_OCR_ERROR = 201
        const val WHAT_CONFIRM_PICTURE = 113
        const val ALBUM_SELECT_FILE_PATH = "album_select_file_path"
        const val EXTRA_KEY_RESULT = "extra_key_result"
        const val MSOCR_ACTION_NET = "com.pelnerex.ai.ocr.standard.MsOCRNet"
        const val TYPE = "type"
        const val ORDER_NUM = "order_num"
        const val IS_FROM_ALBUM = "is_from_album"
        const val IS_LANDSCAPE = "is_landscape"
        const val KEY_INIT_DATA = "key_init_data"
        const val EVENT_TYPE = "event_type"
    }
}
