/*
 * Signs outgoing OkHttp requests and adds token and signature headers before they go on down the
 * chain. intercept chooses a path by method and body type. When ChatConfig.SIGN is on and the
 * token is near expiry or absent, refreshToken first posts a signed JSON request to the token URL,
 * stores the new token and its expiry, then sends the original request through the same helpers.
 * Otherwise form, JSON and GET requests go straight to their signing helpers, and multipart
 * uploads pass through unchanged. Each signing helper joins the request content with merchantCode,
 * nonce and timestamp, signs the result with RSAUtils and ChatConfig.PRIVATEKEY, and adds the X-*
 * headers. The token is held in the static ChatConfig.TOKEN, while its expiry is held per
 * interceptor instance in mTokenExpiresAt.
 */
package com.pelnerex.ai.commonlib.net;

import android.util.Log;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.commonlib.utils.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public class HeaderInterceptor implements Interceptor {

    private static final String TAG = HeaderInterceptor.class.getSimpleName();
    // token 剩余有效期少于30s即视为过期
    private static final int EXPIRY_TIME = 30;

    /**
     * Content type for the token refresh body, and for the body rebuilt from a refresh response
     * whose code is not 200.
     */
    private MediaType mMediaType = MediaType.parse("application/json;charset=UTF-8");

    /**
     * Expiry of ChatConfig.TOKEN in epoch milliseconds, because checkToken compares it with
     * System.currentTimeMillis(). The start value -1 makes the first checkToken see a negative
     * remaining time, so the first signed request always fetches a token.
     */
    private long mTokenExpiresAt = -1;

    /**
     * 拦截HTTP
     * @param chain
     * @return
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtils.e("url", "request url----->" + request.url().toString());
        Response response = null;
        String method = request.method();
        /**
         * SIGN开启且token即将过期时先刷新token，再执行该Http
         * 否则正常执行该Http
         */
        if(ChatConfig.SIGN && checkToken()) {
            response = refreshToken(chain, request);
        } else {
            if ("POST".equals(method) || "PUT".equals(method)) {
                if(request.body() instanceof FormBody) {
                    response = postForm(chain, request);
                } else {
                    // A POST/PUT body that is not a FormBody and has no content type is treated
                    // as a plain body and signed.
                    MediaType bodyType = request.body().contentType();
                    String contentType = bodyType == null ? "" : bodyType.toString();
                    // Multipart uploads are forwarded here with no token or signature headers. The
                    // refresh path instead routes them through postMultipart.
                    if(contentType.contains("multipart/form-data")) {
                        // 文件上传 需要加 token 和 header?
                        response = chain.proceed(request);
                    } else {
                        response = post(chain, request);
                    }
                }
            } else {
                // Every method other than POST and PUT, including DELETE and HEAD, is signed the
                // GET way, from its URL query parameters.
                response = get(chain, request);
            }
        }
        // Each helper returns null when signing or sending fails. Turning that into an IOException
        // lets OkHttp callers see a failed call instead of a null response.
        if(response == null) {
            throw new IOException("request == null");
        }
        return response;
    }

    /**
     * 验证token
     */
    public boolean checkToken() {
        // The token counts as expired when less than EXPIRY_TIME seconds remain. For example, an
        // expiry of now+20000 ms leaves 20000, which is below 30000, so this returns true. A null
        // token also returns true, whatever the expiry.
        long currentTime = System.currentTimeMillis();
        LogUtils.e("CheckToken", "token check:" + ChatConfig.TOKEN + "  CURRENT_EXPIRY_TIME:" + mTokenExpiresAt);
        long time = mTokenExpiresAt - currentTime;
        if (time < (EXPIRY_TIME * 1000) || ChatConfig.TOKEN == null) { // 即将 token过期
            LogUtils.e("CheckToken", "token 过期:" + time);
            return true;
        }
        return false;
    }

    /**
     * 刷新token
     * 同步Token
     */
    public Response refreshToken(Chain chain, Request request) {
        // The token request is signed with the private key but carries no X-Token, since it is the
        // call that obtains the token.
        String refreshUrl = ChatConfig.getTokenUrl();
        LogUtils.e("data", "token URL:" + refreshUrl);

        //1.3参数
        TreeMap<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("idNumber", ChatConfig.ID_NUM);

        //1.4 字典排序json化
        String json = new Gson().toJson(bodyMap);
        RequestBody body = RequestBody.create(mMediaType, json);

        //获取时间戳
        long currentTime = System.currentTimeMillis();
        //获取uuid
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        // LinkedHashMap keeps the insertion order: merchantCode, nonce, timestamp.
        Map<String, String> headerMap = new LinkedHashMap<>();
        headerMap.put("merchantCode", ChatConfig.MERCHANTCODE);
        headerMap.put("nonce", nonce);
        headerMap.put("timestamp", currentTime + "");
        String headersort = com.pelnerex.ai.commonlib.utils.StringUtil.getPath(headerMap,"&");
        // The signed text is the JSON body followed directly by the joined header parameters, with
        // no separator between them.
        String allSort = json+headersort;
        LogUtils.e("sign_data", "refreshToken sort data----->" + allSort);

        //1.5 拼接requestbody 和 header 并签名
        String signData = "";
        try {
            signData = RSAUtils.sign(allSort.trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY );
            LogUtils.e("sign_data", "refreshToken sign data" + signData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Exception", "signData Exception:----->" + e.getMessage());
            // A signing failure gives null, which intercept turns into an IOException, so the
            // original request is never sent.
            return null;
        }

        Request.Builder builder = new Request.Builder();
        builder.addHeader("X-Merchant-Code", ChatConfig.MERCHANTCODE);
        builder.addHeader("X-Nonce", nonce);
        builder.addHeader("X-Timestamp", currentTime + "");
        builder.addHeader("X-Enc-Content", ChatConfig.SENSITIVE);
        builder.addHeader("X-Signature", signData);
        // The refresh request goes down the same chain before the original request. The original
        // is only sent after a successful refresh.
        Request refreshRequest = builder.url(refreshUrl).tag(Md5Utils.md5(refreshUrl)).post(body).build();

        try {
            Response response = chain.proceed(refreshRequest);

            // 刷新token成功 处理数据
            String result = response.body().string();
            LogUtils.e("sign_data", "refreshToken response data----->" + result);
            JSONObject jsonObjet = new JSONObject(result);
            // Success is judged by the code field of the JSON payload, not by the HTTP status.
            if (jsonObjet.optInt("code") == 200) {
                JSONObject data = jsonObjet.optJSONObject("data");
                ChatConfig.TOKEN = data.optString("token");
                // expiredAt must be a numeric string. A missing or non-numeric value throws here,
                // which the catch below turns into a null result.
                mTokenExpiresAt = Long.parseLong(data.optString("expiredAt"));

                // After a refresh, the original request is dispatched as in intercept, except that
                // multipart bodies get the token headers through postMultipart.
                String method = request.method();
                if ("POST".equals(method) || "PUT".equals(method)) {
                    if(request.body() instanceof FormBody) {
                        Log.e("request", "post Form request----->");
                        return postForm(chain, request);
                    } else {
                        String contentType = request.body().contentType().toString();
                        if(contentType.contains("multipart/form-data")) {
                            Log.e("request", "post multipart request----->");
                            return postMultipart(chain, request);
                        }
                        Log.e("request", "post request----->");
                        return post(chain, request);
                    }
                } else {
                    Log.e("request", "get request----->");
                    return get(chain, request);
                }
            } else {
                // The caller receives the failed refresh response, with its body rebuilt, in place
                // of a response to its own request.
                ResponseBody responseBody = ResponseBody.create(mMediaType, result);
                return response.newBuilder().body(responseBody).build();
            }
        } catch (Exception t) {
            t.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + t.getMessage());
        }
        return null;
    }

    /**
     * JSON请求体加签
     * @param chain
     * @param request
     * @return
     */

    private Response post(Chain chain, Request request) {
        //获取时间戳
        long currentTime = System.currentTimeMillis();
        //获取uuid
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");

        //request的body部分
        Buffer buffer = new Buffer();
        // With no body, only the joined common parameters are signed.
        String json = "";
        if(request.body() != null) {
            try {
                // writeTo copies the body bytes into the buffer and leaves the request body to be
                // sent again unchanged below. If it throws, whatever reached the buffer is signed.
                request.body().writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            json = buffer.readUtf8();
            LogUtils.e("post", "post request data----->" + json);
        }

        // body原文之后拼接排序后的公共参数
        Map<String, String> signParams = new HashMap<>();
        signParams.put("merchantCode", ChatConfig.MERCHANTCODE);
        signParams.put("nonce", nonce);
        signParams.put("timestamp", currentTime + "");

        // The raw body text comes first, and the joined merchantCode, nonce and timestamp
        // parameters follow it directly.
        String path = json + StringUtil.getPath(signParams, "&");
        LogUtils.e("sort_data", "post sort data----->" + path);

        String signData="";
        try {
            signData = RSAUtils.sign(path.trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY);
            Log.e("sign_data", "post sign data----->" + signData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Exception", "signData Exception:----->" + e.getMessage());
            return null;
        }

        // add appends to the existing headers, so any header of the same name already on the
        // request is kept alongside the new one.
        Headers headers = request.headers().newBuilder().add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.MERCHANTCODE)
                .add("X-Nonce", nonce)
                .add("X-Timestamp", currentTime + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", signData)
                .build();
        LogUtils.e("token", "post token----->" + getValueEncoded(ChatConfig.TOKEN));
        // Only the headers change; the body bytes sent are the same ones that were signed.
        Request signedRequest = request.newBuilder().headers(headers).build();
        try {
            return chain.proceed(signedRequest);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + e.getMessage());
        }
        return null;
    }

    /**
     * Signs the JSON body and sets the headers with the same steps as post.
     */
    private Response postNosign(Chain chain, Request request) {
        //获取时间戳
        long currentTime = System.currentTimeMillis();
        //获取uuid
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");

        //request的body部分
        Buffer buffer = new Buffer();
        String json = "";
        if(request.body() != null) {
            try {
                request.body().writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            json = buffer.readUtf8();
            LogUtils.e("post", "post request data----->" + json);
        }

        // body原文之后拼接排序后的公共参数
        Map<String, String> signParams = new HashMap<>();
        signParams.put("merchantCode", ChatConfig.MERCHANTCODE);
        signParams.put("nonce", nonce);
        signParams.put("timestamp", currentTime + "");

        String path = json + StringUtil.getPath(signParams, "&");
        LogUtils.e("sort_data", "post sort data----->" + path);

        String signData="";
        try {
            signData = RSAUtils.sign(path.trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY);
            Log.e("sign_data", "post sign data----->" + signData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Exception", "signData Exception:----->" + e.getMessage());
            return null;
        }

        Headers headers = request.headers().newBuilder().add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.MERCHANTCODE)
                .add("X-Nonce", nonce)
                .add("X-Timestamp", currentTime + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", signData)
                .build();
        LogUtils.e("token", "post token----->" + getValueEncoded(ChatConfig.TOKEN));
        Request signedRequest = request.newBuilder().headers(headers).build();
        try {
            return chain.proceed(signedRequest);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + e.getMessage());
        }
        return null;
    }

    /**
     * 键值对形式传参
     * @param chain
     * @param request
     * @return
     */
    private Response postForm(Chain chain, Request request) {
        //获取时间戳
        long currentTime = System.currentTimeMillis();
        //获取uuid
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");

        //request的body部分
        FormBody formBody = (FormBody)request.body();

        // The form is rebuilt because the common parameters must also be sent as form fields.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        Map<String, String> signParams = new HashMap<>();

        if(formBody != null) {
            for (int i = 0; i < formBody.size(); i++) {
                // Fields with a repeated name collapse to their last value in this map. Fields
                // named merchantCode, nonce or timestamp are overwritten by the lines below.
                signParams.put(formBody.name(i), formBody.value(i));
            }
        }
        signParams.put("merchantCode", ChatConfig.MERCHANTCODE);
        signParams.put("nonce", nonce);
        signParams.put("timestamp", currentTime + "");

        // The TreeMap sends the rebuilt form in key order. For example, fields page and city
        // become city, merchantCode, nonce, page, timestamp. The comparison is case-sensitive, so
        // uppercase names sort first.
        Map<String, String> treeMap = new TreeMap<>(signParams);
        Set<String> keySet = treeMap.keySet();
        for (String key : keySet) {
            formBodyBuilder.add(key, treeMap.get(key));
        }

        // The signature is built from the same parameters through getPathEncode, which takes the
        // unsorted HashMap and fixes the order and encoding itself.
        String path = StringUtil.getPathEncode(signParams, "&");
        LogUtils.e("sort_data", "form sort data----->" + path);

        String signData="";
        try {
            signData = RSAUtils.sign(path.trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY);
            LogUtils.e("sign_data", "form sign data----->" + path);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Exception", "signData Exception:----->" + e.getMessage());
            return null;
        }

        Headers headers = request.headers().newBuilder().add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.MERCHANTCODE)
                .add("X-Nonce", nonce)
                .add("X-Timestamp", currentTime + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", signData)
                .build();

        LogUtils.e("token", "postForm token----->" + getValueEncoded(ChatConfig.TOKEN));

        formBody = formBodyBuilder.build();

        // The rebuilt form, with the added fields, replaces the original body, so the server
        // receives every signed parameter.
        Request signedRequest = request.newBuilder().headers(headers).post(formBody).build();
        try {
            return chain.proceed(signedRequest);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + e.getMessage());
        }
        return null;
    }



    /**
     * 文件上传  需要加 token 和 header?
     * @param chain
     * @param request
     * @return
     */
    private Response postMultipart(Chain chain, Request request) {

        // No new signature is computed here: the five signing headers are copied from values that
        // must already be on the request. Headers.Builder.add rejects a null value, so each of
        // these headers has to be present.
        String merchantCode = request.header("X-Merchant-Code");
        String nonce = request.header("X-Nonce");
        String timestamp = request.header("X-Timestamp");
        String enc_content = request.header("X-Enc-Content");
        String sign = request.header("X-Signature");

        Headers headers = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code",merchantCode)
                .add("X-Nonce", nonce)
                .add("X-Timestamp", timestamp)
                .add("X-Enc-Content", enc_content)
                .add("X-Signature", sign)
                .build();

        LogUtils.e("token", "postMultipart token----->" + getValueEncoded(ChatConfig.TOKEN));

        Request signedRequest = request.newBuilder().headers(headers).build();
        try {
            return chain.proceed(signedRequest);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + e.getMessage());
        }
        return null;
    }


    /**
     * Works like postMultipart: it copies the signing headers already on the request and adds
     * X-Token.
     */
    private Response get_head(Chain chain, Request request){
        //以下的几个参数必须一致
        String merchantCode = request.header("X-Merchant-Code");
        String nonce = request.header("X-Nonce");
        String timestamp = request.header("X-Timestamp");
        String enc_content = request.header("X-Enc-Content");
        String sign = request.header("X-Signature");


        Headers headers = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code",merchantCode)
                .add("X-Nonce", nonce)
                .add("X-Timestamp", timestamp)
                .add("X-Enc-Content", enc_content)
                .add("X-Signature", sign)
                .build();
        Request signedRequest = request.newBuilder().headers(headers).build();
        try {
            return chain.proceed(signedRequest);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + e.getMessage());
        }
        return null;
    }

    private Response get(Chain chain, Request request) {
        //获取时间戳
        long currentTime = System.currentTimeMillis();
        //获取uuid
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");

        // The query parameters come from the full URL. A null result is treated as an empty map,
        // so a URL with no query signs only the common parameters.
        Map<String, String> maps = StringUtil.getUrlMap(request.url().toString());

        if (maps == null) {
            maps = new HashMap<>();
        }
        // A query parameter named merchantCode, nonce or timestamp is replaced in the signed map,
        // but the URL itself is sent unchanged.
        maps.put("merchantCode", ChatConfig.MERCHANTCODE);
        maps.put("nonce", nonce);
        maps.put("timestamp", currentTime + "");

        String path = StringUtil.getPathEncode(maps, "&");
        String sign="";
        try{
            sign = RSAUtils.sign(path.trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY);
            LogUtils.e("sign_data", "sign data----->：" + sign);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Exception", "signData Exception:----->" + e.getMessage());
            return null;
        }

        Headers headers = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.MERCHANTCODE)
                .add("X-Nonce", nonce)
                .add("X-Timestamp", currentTime + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", sign)
                .build();

        LogUtils.e("token", "get token----->" + getValueEncoded(ChatConfig.TOKEN));

        LogUtils.e("get_info", "get header info------> token = "+getValueEncoded(ChatConfig.TOKEN)+
                " nonce = "+currentTime+
                " uuid = "+nonce
                +" SENSITIVE = "+ChatConfig.SENSITIVE+" signData = "+sign);
        // Only headers are added; the URL and method stay as the caller built them.
        Request signedRequest = request.newBuilder().headers(headers).build();
        try {
            return chain.proceed(signedRequest);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Exception", "request Exception:----->" + e.getMessage());
        }
        return null;

    }

    /**
     * HTTP 不允许传输过非法字符
     * @param value
     * @return
     */
    private static String getValueEncoded(String value) {
        // A null value becomes the literal text "null", so the header builders never receive null
        // from this method.
        if (value == null) {
            return "null";
        }

        // Newlines are removed before the check, so a value whose only control characters are
        // newlines is returned without encoding.
        value = value.replace("\n", "");

        try {
            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);
                // Any control character or non-ASCII character makes the whole value URL-encoded
                // as UTF-8. For example, "abc中" becomes "abc%E4%B8%AD", and any spaces in such a
                // value become "+".
                if (c <= '\u001f' || c >= '\u007f') {
                    return URLEncoder.encode(value, "UTF-8");
                }
            }
            // Printable ASCII values, spaces included, are returned as they are.
            return value;
        } catch (Exception e) {
            // An encoding failure returns null instead of throwing.
            return null;
        }
    }


}
