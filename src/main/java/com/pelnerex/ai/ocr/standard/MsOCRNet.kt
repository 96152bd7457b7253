/*
 * Starts a card-scanning flow and delivers its one result to the caller's callback. Each public
 * start method picks the card type, replaces a blank event type with the default, wraps the
 * callback and calls openOcrCameraActivity. That method drops launches within 1500 ms of the
 * previous one, registers a one-shot receiver for the result, then starts the scan screen either
 * directly or through PermissionActivity when a permission is missing. The result arrives later as
 * a broadcast carrying a Parcelable under "extra_key_result", sent by whichever screen ends the
 * flow. The debounce timestamp lives in the companion, so every instance shares it.
 */
package com.pelnerex.ai.ocr.standard

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock
import androidx.core.content.PermissionChecker
import app.ocr.callback.BankCardCallBackWrapper
import app.ocr.callback.IdCardBackCallBackWrapper
import app.ocr.callback.IdCardFrontCallBackWrapper
import app.ocr.util.ReceiverHelper
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.model.InitData
import com.pelnerex.ai.sdk.logger.MyLog

/**
 * Used whenever the caller passes a null or blank event type.
 */
internal const val DEFAULT_EVENT_TYPE = "11111"

class MsOCRNet(val initData: InitData) {

    companion object {
        /**
         * Elapsed-realtime millis of the last accepted launch. A value of zero lets the first
         * launch through once the device has been up for more than 1.5 s.
         */
        @JvmField
        var lastLastTime: Long = 0
        /**
         * Java-friendly factory that packs the four values into InitData, which each screen then
         * receives as "key_init_data".
         */
        @JvmStatic
        fun builder(baseUrl: String, appKey: String, appSecret: String, publicKey: String): MsOCRNet =
            MsOCRNet(InitData(baseUrl, appKey, appSecret, publicKey))
    }

    private fun openOcrCameraActivity(context: Context, type: MsOCR.Type, orderNum: String,
                                      eventType: String, callBack: MsOCR.CallBack<*>?, isFromAlbum: Boolean
    ) {

        // Elapsed realtime does not jump when the wall clock is changed, so the debounce cannot be
        // skipped or stretched that way.
        val nowTime = SystemClock.elapsedRealtime()
        // Example: an accepted launch at 20,000 ms and another call at 21,000 ms gives 1,000 <
        // 1,500, so the second call returns here before registering a receiver, and its callback
        // is never called.
        if (nowTime - lastLastTime < 1500) {
            // Scann正在打开
            return
        }
        // The time is stamped before the permission check, so a launch that ends in a permission
        // denial still blocks the next one for 1.5 s.
        lastLastTime = nowTime

        // The receiver must exist before any screen starts so the result broadcast is not missed.
        // The name given equals the action string that the album and permission screens broadcast.
        ReceiverHelper.register(context, MsOCRNet::class.java.name,
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Unregistering on the first broadcast makes each receiver deliver exactly
                        // one result per launch.
                        ReceiverHelper.unregister(context, this)
                        // The type argument is erased, so this cast does not check it; the sending
                        // screen picks the Parcelable's real class from the "type" extra.
                        @Suppress("UNCHECKED_CAST")
                        val back = callBack as MsOCR.CallBack<Parcelable>?
                        back?.onResponse(intent.getParcelableExtra("extra_key_result"))
                    }
                })

        // Every caller in this class passes false, so the camera screen is the one started.
        val scanIntent: Intent = if (isFromAlbum) {
            Intent(context, OCRAlbumActivity::class.java)
        } else {
            Intent(context, MsOCRNetActivity::class.java)
        }
        scanIntent.putExtra("type", type.value)
        scanIntent.putExtra("order_num", orderNum)
        scanIntent.putExtra("event_type", eventType)
        scanIntent.putExtra("key_init_data", initData)

        //横向拍摄
        scanIntent.putExtra("is_landscape", true)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }


        // If any of the three permissions is missing, the whole list goes to PermissionActivity,
        // which later starts scanIntent or broadcasts an error result.
        var hasAllPermission = true
        val list = listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        for (it in list) {
            if (!selfPermissionGranted(context, it)) {
                hasAllPermission = false
                break
            }
        }
        if (hasAllPermission) {
            context.startActivity(scanIntent)
        } else {
            PermissionActivity.PermissionLauncher.launchWithPermissions(context, ArrayList(list), scanIntent)
        }
    }

    /**
     * Before API 23, permissions are granted at install, so the method returns true. For apps
     * targeting below 23, checkSelfPermission can report granted after the user revoked the
     * permission, so PermissionChecker, which also consults app ops, is used instead.
     */
    private fun selfPermissionGranted(context: Context, permission: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val targetSdkVersion = context.applicationInfo.targetSdkVersion
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            } else {
                PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
            }
        } else {
            true
        }
    }

    /**
     * Overload with an empty order number and a null event type, which becomes the default.
     */
    fun startBankCardOCR(context: Context, callBack: MsOCR.CallBack<in BankCardResponse>?) {
        startBankCardOCR(context, "", null, callBack)
    }

    fun startBankCardOCR(context: Context, orderNum: String = "", eventType: String?, callBack: MsOCR.CallBack<in BankCardResponse>?) {
        MyLog.dTag("MsOCR", "startBankCardOCR")

        // Example: null or "  " becomes "11111". The same value goes into both the intent and the
        // wrapper.
        val reEventType = if (eventType.isNullOrBlank()) DEFAULT_EVENT_TYPE else eventType
        openOcrCameraActivity(context, MsOCR.Type.BANK_CARD, orderNum, reEventType,
                BankCardCallBackWrapper(context, orderNum, reEventType, false, callBack), false)
    }

    fun startIdCardBackOCR(context: Context, callBack: MsOCR.CallBack<in IdCardBackResponse>?) {
        startIdCardBackOCR(context, "", null, callBack)
    }

    fun startIdCardBackOCR(context: Context, orderNum: String = "", eventType: String?, callBack: MsOCR.CallBack<in IdCardBackResponse>?) {

        MyLog.dTag("MsOCR", "startIdCardBackOCR")
        val reEventType = if (eventType.isNullOrBlank()) DEFAULT_EVENT_TYPE else eventType
        openOcrCameraActivity(context, MsOCR.Type.ID_CARD_BACK, orderNum, reEventType,
                IdCardBackCallBackWrapper(context, orderNum, reEventType, false, callBack), false)
    }

    fun startIdCardOCR(context: Context, callBack: MsOCR.CallBack<in IdCardResponse>?) {
        startIdCardOCR(context, "", null, callBack)
    }

    fun startIdCardOCR(context: Context, orderNum: String = "", eventType: String?, callBack: MsOCR.CallBack<in IdCardResponse>?) {

        MyLog.dTag("MsOCR", "startIdCardOCR")
        val reEventType = if (eventType.isNullOrBlank()) DEFAULT_EVENT_TYPE else eventType
        openOcrCameraActivity(context, MsOCR.Type.ID_CARD_FRONT, orderNum, reEventType,
                IdCardFrontCallBackWrapper(context, orderNum, reEventType, false, callBack), false)
    }
}
