/*
 * Hands a log string to BackgroundLogService via JobIntentService.enqueueWork, but only when
 * isUploadLog is true and the content is non-blank; otherwise the call does nothing.
 */
package com.pelnerex.ai.finance.solrevan.util

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.pelnerex.ai.finance.solrevan.R

object NetLogUtils{

    var isUploadLog:Boolean = false

    fun saveLog(context: Context ,content: String?){
            if (content.isNullOrBlank() || !isUploadLog)
                return@saveLog

            val intent = Intent().apply {
                putExtra("content",content)
            }

            JobIntentService.enqueueWork(context,BackgroundLogService::class.java, R.id.ms_live_save_log_job_id, intent)
    }
}
