/*
 * Asks for runtime permissions on behalf of a scan screen, then either starts that screen or
 * reports failure. launchWithPermissions stores the target component and copies its extras into
 * this activity's intent. onCreate requests the permission list. onRequestPermissionsResult either
 * rebuilds the original launch from the stored values when all permissions are granted, or
 * broadcasts an error response typed by the "type" extra. The activity finishes after the result
 * in both cases.
 */
package com.pelnerex.ai.ocr.standard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse

class PermissionActivity : Activity() {

    companion object PermissionLauncher {
        /**
         * Only the component and extras of data are kept; its action, data URI and flags are not
         * carried over.
         */
        fun launchWithPermissions(context: Context, permissions: ArrayList<String>, data: Intent) {
            val intent = Intent(context, PermissionActivity::class.java)
            val realActivity = data.component
            intent.putExtras(data)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Stored separately because this intent's own component is PermissionActivity.
            intent.putExtra("origin_activity", realActivity)
            intent.putStringArrayListExtra("extra_permissions", permissions)
            context.startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked. An empty grantResults, as when the request is
        // interrupted, counts as not granted.
        var allGranted = grantResults.isNotEmpty()
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            }
        }
        if (allGranted) {
            returnToOriginActivity()
        } else {
            val result = Bundle()
            // Same choice as the album cancel path: the scan type picks the response class,
            // defaulting to the front of the ID card.
            val scanType = intent.getIntExtra("type", MsOCR.Type.ID_CARD_FRONT.value)

            result.putParcelable("extra_key_result",
                    if (scanType == MsOCR.Type.ID_CARD_BACK.value) {
                        IdCardBackResponse(1099, "权限异常")
                    } else if (scanType == MsOCR.Type.BANK_CARD.value) {
                        BankCardResponse(1099, "权限异常")
                    } else {
                        IdCardResponse(1099, "权限异常")
                    })

            // The error is sent under two actions, each through LocalBroadcastManager and as a
            // package-limited broadcast, so a receiver waiting under either name gets it. MsOCRNet
            // registers under the second action.
            var updateIntent = Intent("com.pelnerex.ai.ocr.standard.MsOCR").putExtras(result)
            try {
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                this@PermissionActivity.sendBroadcast(Intent(updateIntent).setPackage(packageName))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            updateIntent = Intent("com.pelnerex.ai.ocr.standard.MsOCRNet").putExtras(result)
            try {
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                this@PermissionActivity.sendBroadcast(Intent(updateIntent).setPackage(packageName))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Finishing here removes this screen whether or not the scan screen was started.
        finish()
    }

    fun returnToOriginActivity() {
        val realReturnIntent = Intent()
        // Restores the scan or album screen chosen in MsOCRNet, along with all extras, including
        // those this activity added.
        realReturnIntent.component = intent.getParcelableExtra("origin_activity")
        realReturnIntent.putExtras(intent)
        startActivity(realReturnIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayListExtra("extra_permissions")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The user's answer arrives in onRequestPermissionsResult.
            requestPermissions(permissions.toTypedArray(), 11)
        } else {
            // Below API 23, install-time grants apply, so the scan screen starts at once.
            returnToOriginActivity()
        }
    }
}
