/*
 * Registers and unregisters broadcast receivers through LocalBroadcastManager in the main process
 * and through the Context in any other. The process check runs again on each call, so register and
 * unregister made from the same process take the same path, which unregistering needs in order to
 * find the receiver.
 */
package app.ocr.util

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object ReceiverHelper {


    /**
     * The main process is the one whose name equals the package name. If no running process
     * matches this pid, the name stays empty and the answer is false.
     */
    private fun isMainProcess(context: Context): Boolean {
        val application = context.applicationContext
        val packageName = application.packageName
        val pid = android.os.Process.myPid()
        var processName = ""
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = manager.runningAppProcesses
        for (processInfo in runningApps) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName
            }
        }
        return packageName == processName
    }

    fun unregister(context: Context, receiver: BroadcastReceiver) {
        if (isMainProcess(context)){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        } else {
            context.unregisterReceiver(receiver)
        }
    }

    fun register(context: Context, action: String, receiver: BroadcastReceiver) {
        val filter = IntentFilter(action)
        if (isMainProcess(context)) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}
