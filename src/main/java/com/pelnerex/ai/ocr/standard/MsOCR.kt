/*
 * Launches a camera OCR screen for an ID card front, ID card back or bank card, and hands the
 * result back to the caller's callback. Each public start method fills in a default event type,
 * wraps the caller's callback in a wrapper for its card type, and passes both to
 * openOcrCameraActivity. That method throttles launches through a timestamp shared by all
 * instances. It then registers a one-shot broadcast receiver for the result before starting
 * MsOCRActivity. The activity is started directly when camera and storage permissions are held,
 * and through PermissionActivity otherwise.
 */
package com.pelnerex.ai.ocr.standard

import android.Manifest
import android.annotation.SuppressLint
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
import com.pelnerex.ai.sdk.logger.MyLog

const val MS_TAG="MsOCR"

class MsOCR {

    /**
     * Receives the finished result. The start methods accept it as `in` the response type, so a
     * callback for a supertype also fits.
     */
    interface CallBack<T> {
        fun onResponse(response: T)
    }

    /**
     * The value, not the enum itself, is what goes into the "type" extra of the launch intent.
     */
    enum class Type(val value: Int) {
        ID_CARD_FRONT(1), ID_CARD_BACK(2), BANK_CARD(3)
    }

    companion object {
        @JvmStatic
        fun builder(): MsOCR {
            return MsOCR()
        }

        /**
         * Lives in the companion, so one timestamp throttles every MsOCR instance. It holds the
         * elapsedRealtime of the last accepted launch.
         */
        @JvmStatic
        var lastLastTime = 0L
    }

    private fun openOcrCameraActivity(context: Context, type: Type,
                                      orderNum: String, eventType: String?,
                                      callBack: CallBack<*>?) {
        // 限制1.5s内调用该方法多次
        if (SystemClock.elapsedRealtime() - lastLastTime < 1500) {
            // A throttled call is dropped silently, and its callback is never invoked. Example:
            // last launch at 10000 ms and a call at 11200 ms gives a gap of 1200, below 1500, so
            // it is ignored; a call at 11600 ms goes through.
            return
        }
        // The time is stored before the receiver or activity is set up, so this attempt counts
        // toward the throttle whatever happens next.
        lastLastTime = SystemClock.elapsedRealtime()
        // 注册receiver用于接收回调对象
        ReceiverHelper.register(context, "com.pelnerex.ai.ocr.standard.MsOCR",
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Unregistering first makes the receiver handle at most one broadcast.
                    ReceiverHelper.unregister(context, this)
                    if (callBack != null) {
                        // The result extra must be present whenever a callback exists; if it is
                        // absent, `!!` throws NullPointerException.
                        val parcelable = intent.getParcelableExtra<Parcelable>("extra_key_result")!!
                        (callBack as CallBack<Any?>).onResponse(parcelable)
                    }
                }
            })
        val intent = Intent(context, MsOCRActivity::class.java)
        intent.putExtra("type", type.value)
        intent.putExtra("order_num", orderNum)
        intent.putExtra("event_type", eventType)
        intent.putExtra("is_landscape", true)
        if (context !is Activity) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val permissionList = listOf(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The check stops at the first permission not granted.
        var allGranted = true
        for(permission in permissionList) {
            if (!selfPermissionGranted(context, permission)) {
                allGranted = false
                break
            }
        }
        if (allGranted) {
            context.startActivity(intent)
        } else {
            // Hands over the full permission list together with the prepared intent.
            PermissionActivity.PermissionLauncher.launchWithPermissions(context, ArrayList(permissionList),
                intent)
        }
    }

    @SuppressLint("ObsoleteSdkInt", "WrongConstant")
    private fun selfPermissionGranted(context: Context, permission: String): Boolean {
        // For Android < Android M, self permissions are always granted.
        var result = true
        // Below Android M the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can use Context#checkSelfPermission
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                PermissionChecker.checkSelfPermission(
                    context,
                    permission
                ) == PermissionChecker.PERMISSION_GRANTED
            }
        }
        return result
    }

    fun startBankCardOCR(context: Context, callBack: CallBack<in BankCardResponse>?) {
        // An empty order number and a null event type make the overload below apply its default
        // event type.
        startBankCardOCR(context, "", null, callBack)
    }

    fun startBankCardOCR(context: Context, orderNum: String = "", eventType: String?,
                         callBack: CallBack<in BankCardResponse>?) {
        MyLog.dTag("MsOCR", "startBankCardOCR")
        var et = eventType
        // A null or blank event type is replaced by the fixed default. The same value goes to both
        // the activity and the wrapper.
        if (et == null || et.isBlank()) {
            et = "11111"
        }
        openOcrCameraActivity(context, Type.BANK_CARD, orderNum, et,
            BankCardCallBackWrapper(context, orderNum, et, true, callBack))
    }

    fun startIdCardBackOCR(context: Context, callBack: CallBack<in IdCardBackResponse>?) {
        // Delegates exactly like the bank card shortcut.
        startIdCardBackOCR(context, "", null, callBack)
    }

    fun startIdCardBackOCR(context: Context,
                           orderNum: String = "", eventType: String?,
                           callBack: CallBack<in IdCardBackResponse>?) {
        MyLog.dTag("MsOCR", "startIdCardBackOCR")
        var et = eventType
        if (et == null || et.isBlank()) {
            et = "11111"
        }
        openOcrCameraActivity(context, Type.ID_CARD_BACK, orderNum, et,
            IdCardBackCallBackWrapper(context, orderNum, et, true, callBack))
    }

    fun startIdCardOCR(context: Context, callBack: CallBack<in IdCardResponse>?) {
        // Delegates exactly like the bank card shortcut.
        startIdCardOCR(context, "", null, callBack)
    }

    fun startIdCardOCR(context: Context, orderNum: String = "", eventType: String?,
                       callBack: CallBack<in IdCardResponse>?) {
        MyLog.dTag("MsOCR", "startIdCardOCR")
        var et = eventType
        if (et == null || et.isBlank()) {
            et = "11111"
        }
        // The front side uses Type.ID_CARD_FRONT, value 1.
        openOcrCameraActivity(context, Type.ID_CARD_FRONT, orderNum, et,
            IdCardFrontCallBackWrapper(context, orderNum, et, true, callBack))
    }

}
