/*
 * When invoked, checks the owner's token and then uploads the file to idCardUrl as multipart with
 * para and token fields and a parameterKey header. OcrSecondaryResultHandler processes the reply.
 */
package app.ocr.callbacks

import java.io.File

internal class OcrSecondaryUploadTask(
    val owner: OcrApiClient,
    val file: File,
    val callback: (DataResponse2) -> Unit,
    val para: String,
    val parameterKey: String
) : () -> Unit {
    override fun invoke() {
        val token = owner.accessToken
        // A missing token ends the task early: the file is deleted and code 1001 is reported with
        // no request made.
        if (token.isNullOrBlank()) {
            file.delete()
            callback.invoke(DataResponse2(1001, "初始化失败", null))
            return
        }
        val fileMap = mapOf("fileData" to file)
        val formFields = mapOf("para" to para, "token" to (owner.accessToken ?: ""))
        val headers = mapOf("parameterKey" to parameterKey)
        HttpClient.postMultipart(
            owner.idCardUrl,
            fileMap,
            formFields,
            headers,
            OcrSecondaryResultHandler(this),
        )
    }
}
