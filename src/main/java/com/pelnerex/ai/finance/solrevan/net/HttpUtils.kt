/*
 * Wraps one shared OkHttp client for GET, JSON POST, form POST and multipart upload requests. Each
 * public method builds a Request, optionally replaces its headers from a map, and hands it to
 * processRequest. processRequest either runs the call blocking on the calling thread or enqueues
 * it. It turns the reply into a DataResponse by reading the JSON body's code, message and data
 * fields, logs it, and delivers it to the callback, on the main thread when asynchronous. The
 * object also registers itself as a pass-through interceptor on the shared client.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.pelnerex.ai.finance.solrevan.net

import android.os.Handler
import android.os.Looper

import com.pelnerex.ai.finance.solrevan.model.DataResponse

import app.digest.DebugLog

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

object HttpUtils : Interceptor {
    const val TAG = "HttpUtils"


    var DEBUG_BASE_URL = "http://dev.example/aicloud"
    var RELEASE_BASE_URL = "https://api.example/aicloud"
    /**
     * BASE_URL starts as the release address; LIVE_POINT below is built from it once, at object
     * initialisation, so reassigning BASE_URL later leaves LIVE_POINT unchanged.
     */
    var BASE_URL = RELEASE_BASE_URL

    var LIVE_POINT = "$BASE_URL/sdk/live/point"

    /**
     * Bound to the main looper so that asynchronous results and failures reach the callback on the
     * UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single client serves every request, with 30-second connect, read and write timeouts and
     * this object added as an application interceptor.
     */
    private var okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(this)
        .build()


    /**
     * GET请求，自定义Hearders
     */
    fun doGet(
        url: String, params: Map<String, String>? = null, headers: Map<String, String>? = null,
        customCallBack: ((dataResponse: DataResponse) -> Unit)?, isAsync: Boolean = true
    ) {
        // HttpUrl.parse returns null for a malformed or non-HTTP(S) url, which makes the whole
        // chain null; each params entry becomes an encoded query parameter, e.g. mapOf("page" to
        // "2") appends ?page=2.
        val httpUrl: HttpUrl? = HttpUrl.parse(url)?.newBuilder()?.apply {
            params?.run {
                if (!params.isEmpty()) {
                    for ((key, value) in params) {
                        addQueryParameter(key, value)
                    }
                }
            }
        }?.build()

        // The bad-url result is delivered at once on the calling thread, even when isAsync is
        // true.
        if (httpUrl == null) {
            customCallBack?.invoke(DataResponse(-1, "请求地址有误", null))
            return
        }
        val request: Request? = Request.Builder().apply {
            url(httpUrl)
            headers?.run {
                if (!this.isEmpty()) {
                    // A non-empty map replaces all headers on the builder; a null or empty map
                    // leaves the defaults.
                    headers(Headers.of(this))
                }
            }
        }.build()
        processRequest(request!!, isAsync, customCallBack)
    }

    /**
     * POST请求,自定义Hearders
     */
    fun doPost(
        url: String,
        json: String,
        headers: Map<String, String>? = null,
        customCallBack: ((dataResponse: DataResponse) -> Unit)?,
        isAsync: Boolean = true
    ) {
        // Unlike doGet, the url string is not checked first, so a malformed url makes
        // Request.Builder.url throw instead of reaching the callback.
        val request: Request = Request.Builder()
            .url(url)
            .method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
            .apply {
                headers?.run {
                    if (!this.isEmpty()) {
                        headers(Headers.of(this))
                    }
                }
            }.build()
        processRequest(request, isAsync, customCallBack)
    }


    /**
     * POST请求
     */
    fun doPost(
        url: String, params: Map<String, String>, headers: Map<String, String>? = null,
        customCallBack: ((dataResponse: DataResponse) -> Unit)?, isAsync: Boolean = true
    ) {
        // Every value is stored as a JSON string, e.g. mapOf("id" to "7") is sent as {"id":"7"};
        // an empty map sends {}.
        val paramsJson = JSONObject().apply {
            params?.run {
                if (!params.isEmpty()) {
                    for ((key, value) in params) {
                        put(key, value)
                    }
                }
            }
        }
        doPost(url,paramsJson.toString(),headers,customCallBack,isAsync)
    }

    /**
     * POST表单提交,自定义Hearders
     */
    fun doPostForm(
        url: String, params: String , headers: Map<String, String>? = null,
        customCallBack: ((dataResponse: DataResponse) -> Unit)?, isAsync: Boolean = true
    ) {
        // params is sent unchanged as the body, so the caller must already have url-encoded it,
        // e.g. "a=1&b=x%20y".
        val request: Request = Request.Builder()
            .url(url)
            .method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params))
            .apply {
                headers?.run {
                    if (!this.isEmpty()) {
                        headers(Headers.of(this))
                    }
                }
            }.build()
        processRequest(request, isAsync, customCallBack)
    }

    /**
     * 处理POST/GET请求
     */
    private fun processRequest(
        request: Request,
        isAsync: Boolean,
        customCallBack: ((dataResponse: DataResponse) -> Unit)?
    ) {
        // A Call can be executed only once, so a new one is made for each request.
        val call = okHttpClient.newCall(request)
        //请求回调
        val onResponseCall = { response: Response ->
            var code = response.code()
            var message = response.message()
            var data: Any? = null
            if (response.isSuccessful && response.body() != null) {
                // string() reads the whole body into memory; the body is parsed only for a 2xx
                // status, otherwise the HTTP code and reason phrase are passed on with null data.
                val responseBody = response.body()!!.string()
                try {
                    val jsonResult = JSONObject(responseBody)
                    // Missing fields fall back to 0 from optInt and "" from optString, e.g.
                    // {"code":200,"message":"ok","data":[1]} gives DataResponse(200, "ok", [1]).
                    code = jsonResult.optInt("code")
                    message = jsonResult.optString("message")
                    data =  jsonResult.opt("data")
                } catch (e: JSONException) {
                    // A 2xx body that is not a JSON object is reported as code -1 with the
                    // parser's message.
                    code = -1
                    message = e.message ?: ""
                }
            }
            response.close()
            val dataResponse = DataResponse(code, message, data)
            DebugLog.log(TAG, "${dataResponse.toString()}")
            if (isAsync) {
                // In async mode this lambda runs on an OkHttp worker thread, so the callback is
                // posted to the main thread.
                mainHandler.post {
                    customCallBack?.invoke(dataResponse)
                }
            } else {
                customCallBack?.invoke(dataResponse)
            }
        }
        //执行请求
        if (!isAsync) {
            // execute blocks the calling thread until a reply or a timeout, so the synchronous
            // path must not run on the main thread.
            try {
                val response = call.execute()
                onResponseCall.invoke(response)
            } catch (e: IOException) {
                // Network failures give code -1 with the exception message, delivered on the
                // calling thread.
                customCallBack?.invoke(DataResponse(-1, e.message ?: "", null))
            }
        } else {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post {
                        customCallBack?.invoke(DataResponse(-1, e.message ?: "", null))
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    onResponseCall.invoke(response)
                }
            })
        }
    }

    /**
     * Passes every request through unchanged and returns the response as received.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)
        return response
    }


    /**
     * 上传文件
     */
    fun uploadFile(
        url: String, files: Map<String, File>, params: Map<String, String>,
        headers: Map<String, String>? = null, customCallBack: ((dataResponse: DataResponse) -> Unit)?, isAsync: Boolean = true
    ) {
        val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // 添加文件到请求体
        for ((key, value) in files) {
            // Each file becomes a part named by its map key, with the file's own name as filename;
            // parts follow the maps' iteration order, files first and then text fields.
            multipartBodyBuilder.addFormDataPart(
                key,
                value.name,
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    value
                )
            )
        }
        // 添加表单参数到请求体
        for ((key, value) in params) {
            multipartBodyBuilder.addFormDataPart(key, value)
        }
        val multipartBody = multipartBodyBuilder.build()
        val request = Request.Builder()
            .url(url)
            .post(multipartBody)
            .apply {
                headers?.run {
                    if (!this.isEmpty()) {
                        headers(Headers.of(this))
                    }
                }
            }.build()
        processRequest(request, isAsync, customCallBack)
    }

}
