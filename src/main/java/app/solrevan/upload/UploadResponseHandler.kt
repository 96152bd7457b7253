/*
 * Deletes both temp files whatever the outcome, then passes on the code and message with data
 * replaced by decodeResponse's result, which is null if the data cannot be decoded.
 */
package app.solrevan.upload

import com.pelnerex.ai.finance.solrevan.model.DataResponse

/**
 * 上传回调
 */
class UploadResponseHandler(private val task: FileUploadTask): (DataResponse) -> Unit{

    override fun invoke(response: DataResponse) {
        task.liveTmpFile.delete()
        task.faceTmpFile.delete()
        task.callBack.invoke(DataResponse(response.code, response.message,task.api.decodeResponse(response.data)))
    }
}
