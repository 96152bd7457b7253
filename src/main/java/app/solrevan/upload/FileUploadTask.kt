/*
 * Runs one upload of the two encrypted temp files with the encrypted params, token and encrypted
 * key; UploadResponseHandler then deletes the files and reports the decoded reply.
 */
package app.solrevan.upload

import com.pelnerex.ai.finance.solrevan.model.DataResponse
import com.pelnerex.ai.finance.solrevan.net.HttpUtils
import java.io.File

class FileUploadTask(val api: SolreVanClient, val liveTmpFile: File, val faceTmpFile: File, val callBack: (DataResponse)->Unit, val apiPath: String,
                     val encryptedPara: String, val encryptedKey: String): ()->Unit {

    override fun invoke() {
        // Without a token from init, the files are deleted and the caller gets code -1, and
        // nothing is sent.
        if (api.token.isNullOrBlank()) {
            liveTmpFile.delete()
            faceTmpFile.delete()
            callBack.invoke(DataResponse(-1, "初始化失败"))
            return
        }
        HttpUtils.uploadFile(api.baseUrl+apiPath, mapOf("pic_file" to faceTmpFile, "liveFile" to liveTmpFile), mapOf(
            "para" to encryptedPara, "token" to (api.token ?: "")
        ), mapOf("parameterKey" to encryptedKey), UploadResponseHandler(this))
    }
}
