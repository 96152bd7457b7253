/*
 * Either forwards a picked image's file path to MsOCRNetActivity or, when nothing comes back,
 * broadcasts a cancellation result to the receiver MsOCRNet registered and then closes. The picker
 * starts in onCreate, and both the picker's result and the Back key end in handleAlbumResult.
 */
package com.pelnerex.ai.ocr.standard

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse

/**
 * Lets the user pick an image from the gallery, then hands its path to MsOCRNetActivity, in album
 * mode, along with the extras this activity was started with.
 */
class OCRAlbumActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val it = Intent(Intent.ACTION_PICK)
        it.type = "image/*"
        // The request code must match the check in onActivityResult.
        startActivityForResult(it, MsOCRActivity.REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * The resultCode is not checked. A cancelled picker returns null data, which takes the cancel
     * path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MsOCRActivity.REQUEST_CODE_PICK_IMAGE) {
            handleAlbumResult(data)
        }
    }

    /**
     * Does not call super; handleAlbumResult finishes the activity after sending the cancel
     * broadcast.
     */
    override fun onBackPressed() {
        handleAlbumResult(null)
    }


    fun handleAlbumResult(intent: Intent?) {
        if (intent == null) {
            // The scan type picks the response class so it matches the callback wrapper's type; a
            // missing extra defaults to the front of the ID card.
            val scanType = getIntent().getIntExtra("type", MsOCR.Type.ID_CARD_FRONT.value)

            // Cancellation is 1100 for every card type.
            val response: Parcelable = if (scanType == MsOCR.Type.ID_CARD_BACK.value) {
                IdCardBackResponse(1100, "用户取消")
            } else if (scanType == MsOCR.Type.BANK_CARD.value) {
                BankCardResponse(1100, "用户取消")
            } else {
                IdCardResponse(1100, "用户取消")
            }

            val result = Bundle()
            result.putParcelable("extra_key_result", response)

            val updateIntent = Intent("com.pelnerex.ai.ocr.standard.MsOCRNet").putExtras(result)

            // The result is sent both through LocalBroadcastManager and as a package-limited
            // system broadcast, so a receiver registered either way gets it. A failing send does
            // not stop the other.
            try {
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                this@OCRAlbumActivity.sendBroadcast(Intent(updateIntent).setPackage(packageName))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            finish()
            return
        }
        val scanIntent = Intent(this, MsOCRNetActivity::class.java)
        // Copies type, order_num, event_type, key_init_data and every other launch extra.
        scanIntent.putExtras(getIntent())
        scanIntent.putExtra("is_from_album", true)
        val uri = intent.data
        var cursor: Cursor? = null
        var mSelectPath: String? = null
        if (uri != null) {
            try {
                // If the query throws, cursor stays null and the raw URI path is used instead.
                cursor = contentResolver.query(uri, null, null, null, null)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            if (cursor == null) {
                mSelectPath = uri.path
            } else {
                try {
                    // The DATA column may be absent, giving -1, or the cursor may be empty; either
                    // case leaves mSelectPath null.
                    val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (cursor.moveToFirst() && idx >= 0)
                        mSelectPath = cursor.getString(idx)
                } finally {
                    cursor.close()
                }
            }
        }
        // Without a path, MsOCRNetActivity treats album mode as a user cancel.
        if (mSelectPath != null)
            scanIntent.putExtra("album_select_file_path", mSelectPath)

        startActivity(scanIntent)
        finish()
    }
}
