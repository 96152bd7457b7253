/*
 * Sends a log entry to BackgroundLogService as background work, skipping blank content and apps
 * outside PackageWhitelist. The Intent carries the content, the isLocal flag and a URL built from
 * the configured host, whose path names bankcard for BANK_CARD and idcard for every other type.
 */
package app.ocr.util

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.pelnerex.ai.ocr.standard.MsOCR
import com.pelnerex.ai.ocr.standard.R
import com.pelnerex.ai.ocr.standard.util.BackgroundLogService

object LogUploader {

    fun uploadLog(type: MsOCR.Type, context: Context, content: String?, isLocal: Boolean) {
        if (content.isNullOrBlank()) return
        if (!PackageWhitelist.isWhitelisted(context)) return
        // Every upload uses the same job id, so all entries go to one work queue.
        val jobId = R.id.ms_ocr_save_log_job_id
        val work = Intent()
        work.putExtra("content", content)
        work.putExtra("isLocal", isLocal)
        // The log host is a setting (values/ocr.xml).
        work.putExtra("url", context.getString(com.pelnerex.santilib.R.string.ms_ocr_log_host) + "/aicloud/sdk/${if (type == MsOCR.Type.BANK_CARD) "bankcard" else "idcard"}/point")
        JobIntentService.enqueueWork(context, BackgroundLogService::class.java, jobId, work)
    }

}
