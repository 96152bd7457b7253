/*
 * Converts an OkHttp response into a DataResponse2. It delivers the result either straight to the
 * callback on the current thread or by posting a ResultDispatchTask to the main thread.
 */
package app.ocr.callbacks

import app.ocr.util.LogUtil
import okhttp3.Response
import org.json.JSONObject

internal class ResponseHandler(
    val async: Boolean,
    @JvmField val callback: ((DataResponse2) -> Unit)?
) : (Response) -> Unit {
    override fun invoke(response: Response) {
        var resultCode = response.code
        var resultMessage = response.message
        var resultData: JSONObject? = null
        // Only a successful response with a body is parsed. Its JSON code, message and data then
        // replace the HTTP status. For example, a body lacking "code" gives 0 and lacking
        // "message" gives "".
        if (response.isSuccessful && response.body != null) {
            val body = response.body!!
            // string() consumes the body, so it can be read only once.
            val json = body.string()
            val obj = JSONObject(json)
            resultCode = obj.optInt("code")
            resultMessage = obj.optString("message")
            resultData = obj.optJSONObject("data")
        }
        val result = DataResponse2(resultCode, resultMessage, resultData)
        // Response data may carry the session token, so only code and message are logged
        LogUtil.d(
            "HttpUtils",
            StringBuilder("code:")
                .append(result.code)
                .append("  message:")
                .append(result.message)
                .toString()
        )
        if (async) {
            // 切换到主线程
            HttpClient.mainHandler.post(ResultDispatchTask(this, result))
        } else {
            // 同步调用，不切换线程，直接调用回调
            callback?.invoke(result)

        }
    }
}
