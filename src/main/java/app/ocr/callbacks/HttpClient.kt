/*
 * Builds OkHttp POST requests, either a single string body or a multipart file upload, and runs
 * them all through one shared client with 30-second connect, read and write timeouts. Both
 * builders end in send. send either executes the call on the current thread or enqueues it. A
 * ResponseHandler turns the OkHttp response into a DataResponse2, and for asynchronous calls it
 * posts the callback to the main thread through mainHandler. The object also registers itself as
 * an interceptor on that client.
 */
package app.ocr.callbacks

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

internal object HttpClient : Interceptor {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; ResponseHandler
     * uses it to deliver async results.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One client is reused by every request; addInterceptor(this) runs while the object
     * initialises, so intercept sits in each call's chain.
     */
    private var client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(this)
        .build()

    /**
     * POST请求 - 发送表单或JSON数据
     * @param async true表示异步回调在主线程，false表示同步执行，在当前线程回调
     */
    fun postBody(
        url: String,
        params: String,
        headers: Map<String, String>? = null,
        callback: ((DataResponse2) -> Unit)?,
        async: Boolean = true,
        mediaType: String? = "application/x-www-form-urlencoded; charset=utf-8",
    ) {
        // toMediaTypeOrNull gives null for a null or malformed string instead of throwing, so a
        // bad mediaType does not stop the request.
        val requestBodyType = mediaType?.toMediaTypeOrNull()
        val body = RequestBody.create(requestBodyType, params)
        val requestBuilder = Request.Builder()
            .url(url)
            .method("POST", body)
        // headers() replaces the builder's whole header set; a null or empty map skips this and
        // leaves OkHttp's defaults.
        if (!headers.isNullOrEmpty()) {
            requestBuilder.headers(headers.toHeaders())
        }
        val request = requestBuilder.build()
        send(request, async, callback)
    }

    /**
     * POST multipart/form-data 请求 - 上传文件
     * @param async true表示异步回调在主线程，false表示同步执行，在当前线程回调
     */

    fun postMultipart(
        url: String,
        parameters: Map<String, File>,
        formInfo: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        callback: ((DataResponse2) -> Unit)?,
        async: Boolean = true
    ) {
        val multipartBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        //表单中的文件参数,可以有多个
        for (entry in parameters.entries) {
            // Each file becomes one part named by its map key, with the file's own name as
            // filename. The content is read when the request is written, so the file must still
            // exist until then.
            multipartBuilder.addFormDataPart(
                entry.key,
                entry.value.name,
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), entry.value)
            )
        }
        //表单中的其它参数，可以有多个
        if (formInfo != null) {
            for (entry in formInfo.entries) {
                // Text fields are appended after the file parts, in the map's iteration order.
                multipartBuilder.addFormDataPart(entry.key, entry.value)
            }
        }
        val body = multipartBuilder.build()
        val requestBuilder = Request.Builder()
            .url(url)
            .post(body)
        if (!headers.isNullOrEmpty()) {
            requestBuilder.headers(headers.toHeaders())
        }
        val request = requestBuilder.build()
        send(request, async, callback)
    }

    /**
     * 发送请求
     * @param async true表示异步回调在主线程，false表示同步执行，在当前线程回调
     */
    fun send(
        request: Request,
        async: Boolean,
        callback: ((DataResponse2) -> Unit)?
    ) {
        // Each request gets a fresh Call. The ResponseHandler is built before branching, so both
        // paths parse responses the same way.
        val call = client.newCall(request)
        val handler = ResponseHandler(async, callback)
        if (!async) {
            try {
                val response = call.execute() // 同步执行
                // On the synchronous path the handler invokes the callback directly on the calling
                // thread.
                handler.invoke(response)
            } catch (e: IOException) {
                // An IOException on the synchronous path becomes code -1, with the exception
                // message or an empty string if there is none.
                callback?.invoke(DataResponse2(-1, e.message ?: "", null))
            }
        } else {
            // Returns at once; the outcome comes back through HttpCallback, which is given both
            // the raw callback and the response handler.
            call.enqueue(HttpCallback(callback, handler)) // 异步执行
        }
    }

    /**
     * Passes the request on and returns the response unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        return response
    }
}
