/*
 * Writes a log string received in an Intent to a timestamped file under the external storage
 * directory, uploads that file with HttpUtils to LIVE_POINT with a key from Md5.md5 of the package
 * name, then deletes it.
 */
package com.pelnerex.ai.finance.solrevan.util

import android.content.Intent
import android.os.Environment
import androidx.core.app.JobIntentService
import app.digest.Md5
import com.pelnerex.ai.finance.solrevan.net.HttpUtils
import java.io.File

/**
 * 日志上传任务
 */
class BackgroundLogService : JobIntentService() {
    val logDir = Environment.getExternalStorageDirectory().path + File.separator + "msxf" + File.separator+ "logs" + File.separator

    override fun onHandleWork(intent: Intent) {
        val logs = intent.getStringExtra("content")
        val key = Md5.md5(applicationContext.packageName)

        val file = File(logDir,"point" + System.currentTimeMillis() + ".txt")

        if (!file.parentFile.exists()){
            file.parentFile.mkdirs()
        }

        // logs!! throws if the intent lacks the content extra; NetLogUtils.saveLog only enqueues
        // non-blank content.
        file.writeText(logs!!)

        HttpUtils.uploadFile(HttpUtils.LIVE_POINT,mutableMapOf("point_info" to file),mutableMapOf("key" to key),null,null,false)

        file.delete()
    }
}
