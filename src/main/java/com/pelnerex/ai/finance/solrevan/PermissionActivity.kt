/*
 * Asks for the runtime permissions passed in by start before the detection screen opens. If every
 * permission is granted, the extras from the original intent are forwarded unchanged to
 * SolreVanActivity. Otherwise a SolreVanResponse with code "1099" is broadcast on the detection
 * action, which SolreVanDetection listens for. The activity finishes in either case.
 */
package com.pelnerex.ai.finance.solrevan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse

internal class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // start always supplies this list; the !! below throws if the activity is launched without
        // it.
        val permissions = intent.getStringArrayListExtra("extra_permissions")
        // Below API 23, permissions are granted at install time, so the flow goes straight to the
        // detection screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 11 is not checked in onRequestPermissionsResult.
            requestPermissions(permissions!!.toTypedArray(), 11)
        } else {
            startActivity(
                Intent(this, SolreVanActivity::class.java).apply {
                    putExtras(intent)
                }
            )
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startActivity(
                Intent(this, SolreVanActivity::class.java).apply {
                    putExtras(intent)
                }
            )
        } else {
            val bundle = Bundle().apply {
                putSerializable(
                    "extra_key_result", SolreVanResponse(
                        "1099",
                        getString(R.string.ms_live_error_msg_permission_camera_fail)
                    )
                )
            }

            // This is the same action SolreVanDetection registers for. The broadcast is sent both
            // locally and system-wide because the receiver sits on only one of the two, depending
            // on the process. Each send has its own try, so a failure in one does not stop the
            // other.
            val intent = Intent("com.pelnerex.ai.finance.solrevan.Detection")
                .setPackage(packageName)
                .putExtras(bundle)
            try {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        finish()
    }

    companion object {
        fun start(context: Context, permissions: ArrayList<String>, data: Intent) {
            val intent = Intent(context, PermissionActivity::class.java)
            intent.putExtras(data)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putStringArrayListExtra("extra_permissions", permissions)
            context.startActivity(intent)
        }
    }
}
