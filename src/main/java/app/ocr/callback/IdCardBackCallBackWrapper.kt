/*
 * Wraps an ID-card back-side OCR callback. When strict is off, or the response code equals 1099,
 * it builds a log with IdcardOCR.GetIdcardBackLogs. That log combines the encoded timestamp,
 * event, order, code, app and device fields with the issuing authority and validity, and
 * LogUploader sends it. The delegate then receives the same response whether or not anything was
 * uploaded.
 */
package app.ocr.callback

import app.camera.preview.CameraControl
import app.ocr.util.LogUploader
import app.ocr.util.LogUtil

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.pelnerex.ai.ocr.standard.MsOCR
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.libidcardocr.IdcardOCR

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IdCardBackCallBackWrapper(val context: Context, val orderNum: String, val eventType: String, val strict: Boolean, val delegate: MsOCR.CallBack<in IdCardBackResponse>?) : MsOCR.CallBack<IdCardBackResponse> {
    override fun onResponse(response: IdCardBackResponse) {
        // In strict mode only code 1099 is uploaded
        if (!strict || response.code == 1099)  {
            LogUtil.d("WrapCallBack", "WrapIdCardBackCallBack->上传日志")
            val type = MsOCR.Type.ID_CARD_BACK
            val code = response.code.toString()
            var packageInfo: PackageInfo? = null
            try {
                val packageName = context.packageName
                // Flags 0 request the app's own basic package info; a NameNotFoundException is
                // printed and leaves packageInfo null.
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // Without package info the upload still happens, with no log
            var log: String? = null
            if (packageInfo != null) {
                // A new formatter is built for each response, and the timestamp is the moment this
                // callback runs.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val dateTime = CameraControl.encode(date.format(Date()))
                val pkgName = CameraControl.encode(packageInfo.packageName)
                val phoneModel = CameraControl.encode(Build.MODEL)
                val systemModel = CameraControl.encode(Build.VERSION.RELEASE)
                val versionNum = CameraControl.encode(packageInfo.versionName)
                val sdkVersion = CameraControl.encode("1.0.1-20042001-SNAPSHOT")

                // Each field is encoded only when present, and a null data object makes both
                // values null.
                val issuedBy = response.data?.issuedBy?.takeIf { it != null }?.let { CameraControl.encode(it) }
                val validity = response.data?.validity?.takeIf { it != null }?.let { CameraControl.encode(it) }

                log = IdcardOCR().GetIdcardBackLogs(dateTime, CameraControl.encode(eventType), CameraControl.encode(orderNum), CameraControl.encode(code), pkgName,
                        phoneModel, systemModel, versionNum, sdkVersion,
                        issuedBy, validity)
            }
            // The type ID_CARD_BACK tells uploadLog which kind of result the log belongs to;
            // strict is forwarded unchanged.
            LogUploader.uploadLog(type, context, log, strict)
        }
        // This call sits outside the filter, so in strict mode a code other than 1099 still
        // reaches the delegate, only without an upload.
        delegate?.onResponse(response)
    }

}
