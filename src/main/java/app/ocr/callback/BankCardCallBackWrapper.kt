/*
 * Wraps a bank-card OCR callback so that each response first becomes an upload log and is then
 * handed to the optional delegate. onResponse reads the app's package info and passes the encoded
 * timestamp, event type, order number, response code, app and device fields and card fields to
 * IdcardOCR.GetBankLogs. LogUploader then sends the result. Unlike the two ID-card wrappers, it
 * applies no response-code filter; strict is only logged and forwarded to uploadLog.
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
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.libidcardocr.IdcardOCR

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * delegate is declared with in-variance, so it can be a callback for any supertype of
 * BankCardResponse.
 */
class BankCardCallBackWrapper(val context: Context, val orderNum: String, val eventType: String, val strict: Boolean, val delegate: MsOCR.CallBack<in BankCardResponse>?) : MsOCR.CallBack<BankCardResponse> {

    override fun onResponse(response: BankCardResponse) {
        LogUtil.d("WrapCallBack", "WrapBankCardCallBack->上传日志$strict")
        val type = MsOCR.Type.BANK_CARD
        val code = response.code.toString()
        var packageInfo: PackageInfo? = null
        try {
            val packageName = context.packageName
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Without package info the upload still happens, with no log
        var log: String? = null
        if (packageInfo != null) {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            val dateTime = CameraControl.encode(date.format(Date()))
            val pkgName = CameraControl.encode(packageInfo.packageName)
            val phoneModel = CameraControl.encode(Build.MODEL)
            val systemModel = CameraControl.encode(Build.VERSION.RELEASE)
            val versionNum = CameraControl.encode(packageInfo.versionName)
            val sdkVersion = CameraControl.encode("1.0.1-20042001-SNAPSHOT")

            // If the data object or a field is missing, the value stays null and is passed to
            // GetBankLogs as null without being encoded.
            val cardNum = response.data?.cardNumber?.takeIf { it != null }?.let { CameraControl.encode(it) }
            val bankName = response.data?.bankName?.takeIf { it != null }?.let { CameraControl.encode(it) }
            val cardType = response.data?.cardType?.takeIf { it != null }?.let { CameraControl.encode(it) }

            // The argument order must match GetBankLogs: the nine common fields first, then card
            // number, bank name and card type.
            log = IdcardOCR().GetBankLogs(dateTime, CameraControl.encode(eventType), CameraControl.encode(orderNum), CameraControl.encode(code), pkgName,
                    phoneModel, systemModel, versionNum, sdkVersion,
                    cardNum, bankName, cardType)
        }
        LogUploader.uploadLog(type, context, log, strict)
        // The delegate runs only after the upload call returns, and is skipped when it is null.
        delegate?.onResponse(response)
    }

}
