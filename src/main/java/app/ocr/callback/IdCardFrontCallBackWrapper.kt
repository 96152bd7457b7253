/*
 * Wraps an ID-card front-side OCR callback with the same flow as the back-side wrapper. A response
 * that passes the strict/1099 filter has its encoded app, device and request fields combined with
 * the name, address, ID number and nationality by IdcardOCR.GetIdcardFrontLogs. LogUploader then
 * sends the result, and the delegate is called last in every case. All constructor properties here
 * are private.
 */
package app.ocr.callback

import app.camera.preview.CameraControl
import app.ocr.util.LogUploader
import app.ocr.util.LogUtil

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

import com.pelnerex.ai.ocr.standard.MsOCR
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.libidcardocr.IdcardOCR

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IdCardFrontCallBackWrapper(private val context: Context, private val orderNum: String, private val eventType: String, private val strict: Boolean, private val delegate: MsOCR.CallBack<in IdCardResponse>?) : MsOCR.CallBack<IdCardResponse> {

    override fun onResponse(response: IdCardResponse) {
        // In strict mode only code 1099 is uploaded
        if (!strict || response.code == 1099) {
            LogUtil.d("WrapCallBack", "WrapIdCardCallBack->上传日志")
            val type = MsOCR.Type.ID_CARD_FRONT
            val code = response.code.toString()
            var packageInfo: PackageInfo? = null
            try {
                val packageName = context.packageName
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Without package info the upload still happens, with no log
            var log: String? = null
            if (packageInfo != null) {
                // The timestamp is formatted with Locale.CHINA at the moment this callback runs.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val dateTime = CameraControl.encode(date.format(Date()))
                val pkgName = CameraControl.encode(packageInfo.packageName)
                val phoneModel = CameraControl.encode(Build.MODEL)
                val systemModel = CameraControl.encode(Build.VERSION.RELEASE)
                val versionNum = CameraControl.encode(packageInfo.versionName)
                val sdkVersion = CameraControl.encode("1.0.1-20042001-SNAPSHOT")

                // Each recognized field is encoded only when present, and a null data object
                // yields null for all four.
                val name = response.data?.name?.takeIf { it != null }?.let { CameraControl.encode(it) }
                val address = response.data?.address?.takeIf { it != null }?.let { CameraControl.encode(it) }
                val idNum = response.data?.idNumber?.takeIf { it != null }?.let { CameraControl.encode(it) }
                val nationality = response.data?.nationality?.takeIf { it != null }?.let { CameraControl.encode(it) }

                // The argument order must match GetIdcardFrontLogs: the nine common fields first,
                // then name, address, ID number and nationality.
                log = IdcardOCR().GetIdcardFrontLogs(dateTime, CameraControl.encode(eventType), CameraControl.encode(orderNum), CameraControl.encode(code), pkgName,
                        phoneModel, systemModel, versionNum, sdkVersion,
                        name, address, idNum, nationality)
            }
            LogUploader.uploadLog(type, context, log, strict)
        }
        // This call runs whether or not the filter passed, so strict mode never hides a response
        // from the delegate.
        delegate?.onResponse(response)
    }

}
