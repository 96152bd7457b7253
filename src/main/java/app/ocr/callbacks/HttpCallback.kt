package app.ocr.callbacks

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback of HttpClient.send in async mode. A transport failure reaches failureCallback on
 * the main thread as code -1; a response goes to the handler, which posts its result there too.
 */
internal class HttpCallback(
    @JvmField val failureCallback: ((DataResponse2) -> Unit)?,
    private val handler: ResponseHandler
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        HttpClient.mainHandler.post(ErrorDispatchTask(this, e))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use { handler.invoke(it) }
    }
}
