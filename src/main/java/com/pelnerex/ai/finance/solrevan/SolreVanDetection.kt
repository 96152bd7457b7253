/*
 * Public entry point for a liveness check. start registers a one-shot receiver for the detection
 * action and then launches SolreVanActivity. The result arrives as a SolreVanResponse extra and is
 * handed to the CallBack. The receiver is registered with LocalBroadcastManager when the current
 * process name equals the package name, and as a system receiver otherwise. The same test decides
 * how it later unregisters itself.
 */
package com.pelnerex.ai.finance.solrevan

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse
import com.pelnerex.ai.sdk.logger.MyLog

private const val TAG = "SolreVanDetection"

class SolreVanDetection private constructor() {

    /**
     *  orderNum 开始人脸活体检测
     */
    @JvmOverloads
    fun start(
        context: Context,
        orderNum: String?,
        model: FaceLivingRequestModel? = FaceLivingRequestModel.Builder().build(),
        callBack: CallBack?
    ) {
        // On the first broadcast, the receiver repeats the process-name test so it unregisters
        // from the same place it was registered, then delivers the response. A null callback still
        // unregisters.
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val packageName = context.applicationContext.packageName
                val pid = android.os.Process.myPid()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var processName = ""
                val runningApps = manager.runningAppProcesses
                for (info in runningApps) {
                    if (info.pid == pid) {
                        processName = info.processName
                    }
                }
                if (packageName == processName) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                } else {
                    context.unregisterReceiver(this)
                }
                if (callBack != null) {
                    callBack.onResponse(intent.getSerializableExtra("extra_key_result") as SolreVanResponse)
                }
            }
        }

        val intentFilter = IntentFilter("com.pelnerex.ai.finance.solrevan.Detection")
        val packageName = context.applicationContext.packageName
        val pid = android.os.Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        val runningApps = manager.runningAppProcesses
        // If no running process matches this pid, processName stays empty and the system-receiver
        // path is taken.
        for (info in runningApps) {
            if (info.pid == pid) {
                processName = info.processName
            }
        }
        if (packageName == processName) {
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(broadcastReceiver, intentFilter)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later require an export flag. RECEIVER_NOT_EXPORTED still receives the
            // package-scoped broadcast that PermissionActivity sends.
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter)
        }

        MyLog.dTag(TAG, "start-> orderNum:$orderNum  model:$model")
        // The receiver is registered before launch so an early result is not missed, and a null
        // model is replaced by a default-built one.
        SolreVanActivity.LAUNCHER.start(context, model ?: FaceLivingRequestModel.Builder().build(), orderNum)
    }

    companion object {
        /**
         *  创建LivingBodyDetection
         */
        @JvmStatic
        fun builder(): SolreVanDetection {
            // Each call returns a fresh instance, and the instance holds no state.
            return SolreVanDetection()
        }
    }

    interface CallBack {
        fun onResponse(response: SolreVanResponse)
    }
}
