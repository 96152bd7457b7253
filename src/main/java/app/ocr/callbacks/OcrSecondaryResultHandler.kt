/*
 * Same flow as the primary handler, for OcrSecondaryUploadTask: it deletes the file, parses and
 * logs the reply, and turns a 200 with parsed data into 1000.
 */
package app.ocr.callbacks

import com.pelnerex.ai.sdk.logger.MyLog

internal class OcrSecondaryResultHandler(
    private val task: OcrSecondaryUploadTask
) : (DataResponse2) -> Unit {
    override fun invoke(response: DataResponse2) {
        task.file.delete()
        val parsed = task.owner.parseResponse(response.data)
        MyLog.dTag("MsOCR",
            StringBuilder("识别结果: ")
            .append(" code:")
            .append(response.code)
            .append("  data:")
            .append(parsed)
            .toString())
        // Any other case keeps the server's code and message and drops the data, so callers see a
        // code other than 1000.
        if (response.code == 200 && parsed != null) {
            task.callback.invoke(DataResponse2(1000, "识别成功", parsed))
        } else {
            task.callback.invoke(DataResponse2(response.code, response.message, null))
        }
    }
}
