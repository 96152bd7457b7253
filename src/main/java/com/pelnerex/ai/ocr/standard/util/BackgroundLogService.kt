/*
 * Writes the intent's "content" extra to a timestamped text file in the app's private "sdk-log"
 * directory, then passes that file to HttpClient.postMultipart as "point_info". Two form fields go
 * with it: the MD5 of the package name and the "isLocal" flag, which defaults to true. The file is
 * deleted once that call returns.
 */
package com.pelnerex.ai.ocr.standard.util

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.ocr.callbacks.HttpClient
import app.ocr.util.Md5Util
import java.io.File

class BackgroundLogService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val dir = applicationContext.getDir("sdk-log", Context.MODE_PRIVATE)
        val content = intent.getStringExtra("content")
        val key: String = Md5Util.md5(applicationContext.packageName)
        val isLocal: Boolean = intent.getBooleanExtra("isLocal", true)
        val tempFile = File(dir, "point" + System.currentTimeMillis() + ".txt").also { file ->
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            // Both content!! here and the "url" extra below throw if the extra is missing, so the
            // work item fails before anything is sent.
            file.writeText(content!!)
        }
        HttpClient.postMultipart(
            intent.getStringExtra("url")!!,
            mutableMapOf("point_info" to tempFile),
            mutableMapOf(
                "key" to key,
                "ocrType" to isLocal.toString()
            ),
            null,
            null,
            false
        )
        tempFile.delete()
    }
}
