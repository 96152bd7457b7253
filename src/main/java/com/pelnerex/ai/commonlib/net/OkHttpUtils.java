/*
 * Sends the SDK's HTTP requests through one shared OkHttpClient: JSON and form posts, signed
 * multipart uploads, GETs, and downloads written to a file. The post, formPost, upload and get
 * methods build a Request and pass it to enqueue, which turns a 2xx body into a String or a
 * Gson-parsed object chosen from the callback's declared type argument. formDownloadPost and
 * download skip parsing and stream the body through save instead. Results arrive through
 * onSuccess/onFailure or the download listener on OkHttp's thread, except a signing failure in
 * formPostUploadFile, which is reported on the caller's thread.
 */
package com.pelnerex.ai.commonlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.commonlib.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the double-record SDK. Every request passes HeaderInterceptor, installed as an
 * application interceptor (its token refresh proceeds twice on one chain). Calls are asynchronous;
 * callbacks run on OkHttp's worker thread.
 */
public class OkHttpUtils {

    /**
     * Carries an explicit UTF-8 charset, so RequestBody.create encodes JSON strings as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile OkHttpUtils sInstance;

    /**
     * One client for every call, so all requests share its connection pool, timeouts and
     * HeaderInterceptor.
     */
    private final OkHttpClient mClient;

    private final Gson mGson = new Gson();

    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                // Checked again under the lock, so two threads racing past the first check still
                // create only one instance.
                if (sInstance == null) {
                    sInstance = new OkHttpUtils();
                }
            }
        }
        return sInstance;
    }

    private OkHttpUtils() {
        // 15 s to connect and 30 s between reads; addInterceptor makes HeaderInterceptor an
        // application interceptor, run once per call rather than per redirect or retry.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    /** Posts the map as a JSON object. */
    public void post(Context context, String url, HashMap<String, String> params, BaseCallback callback) {
        // Gson writes the map as a flat JSON object, e.g. {a=1} becomes {"a":"1"}.
        post(url, mGson.toJson(params), callback);
    }

    public void post(Context context, String url, String json, BaseCallback callback) {
        post(url, json, callback);
    }

    public void post(String url, String json, BaseCallback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    public void formPost(Context context, String url, HashMap<String, String> params, BaseCallback callback) {
        // formBody accepts a null map and then sends an empty form.
        enqueue(new Request.Builder().url(url).post(formBody(params)).build(), callback);
    }

    /**
     * Multipart form: the text fields, then each file under its field name. HeaderInterceptor sends
     * multipart requests as they are and, after a token refresh, copies their X-* headers, so they
     * are signed here, over the text fields and the common parameters as a form is.
     */
    public void formPostUploadFile(Context context, String url, HashMap<String, String> params, HashMap<String, File> files, BaseCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Holds only the text fields and the common parameters; file parts never enter the signed
        // string.
        Map<String, String> signed = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
                signed.put(e.getKey(), e.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
        }
        // The same nonce and timestamp go into both the signed string and the headers, so the
        // server can rebuild the string it verifies.
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        String timestamp = System.currentTimeMillis() + "";
        // Added after the caller's fields, so these three override any field with the same name.
        signed.put("merchantCode", ChatConfig.MERCHANTCODE);
        signed.put("nonce", nonce);
        signed.put("timestamp", timestamp);
        String sign;
        try {
            // Sorted and URL-encoded, e.g. {b=2, a=x y} signs
            // "a=x+y&b=2&merchantCode=…&nonce=…&timestamp=…".
            sign = RSAUtils.sign(StringUtil.getPathEncode(signed, "&").trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY);
        } catch (Exception e) {
            // Nothing is sent when signing fails.
            callback.onFailure(e);
            return;
        }
        enqueue(new Request.Builder().url(url).post(body.build())
                .header("X-Merchant-Code", ChatConfig.MERCHANTCODE)
                .header("X-Nonce", nonce)
                .header("X-Timestamp", timestamp)
                .header("X-Enc-Content", ChatConfig.SENSITIVE)
                .header("X-Signature", sign)
                .build(), callback);
    }

    /** Posts the form (with fileUrl as "url") and saves the answer to filePath; the callback gets that path. */
    public void formDownloadPost(Context context, String url, String fileUrl, final String filePath, HashMap<String, String> params, final BaseCallback callback) {
        // Copied, so the caller's map is left unchanged; an existing "url" entry is overwritten by
        // fileUrl.
        HashMap<String, String> form = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        form.put("url", fileUrl);
        // Calls the client directly instead of enqueue, because the body is written to disk rather
        // than parsed.
        mClient.newCall(new Request.Builder().url(url).post(formBody(form)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // No listener here, so no progress is reported; a non-2xx status becomes an
                    // IOException and reaches onFailure.
                    save(response, new File(filePath), null);
                    callback.onSuccess(filePath);
                } catch (IOException e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public void get(Context context, String url, BaseCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    /** Downloads url into dir/name, reporting the percentage while it reads. */
    public void download(String url, String dir, String name, final OnDownloadListener listener) {
        final File file = new File(dir, name);
        mClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response, file, listener);
                    listener.onDownloadSuccess(file);
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    private static FormBody formBody(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }

    private static void save(Response response, File file, OnDownloadListener listener) throws IOException {
        // try-with-resources closes the body on every path, including the non-2xx throw.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = file.getParentFile();
            // mkdirs' result is not checked; if the folder cannot be made, the FileOutputStream
            // below throws and the caller gets onFailure.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // -1 when the server sends no length, which turns progress reporting off.
            long total = body.contentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (listener != null && total > 0) {
                        // Long arithmetic keeps large files from overflowing before the division,
                        // e.g. 4096 of 16384 bytes reports 25.
                        listener.onDownloading((int) (read * 100 / total));
                    }
                }
            }
        }
    }

    /**
     * A successful answer goes to onSuccess as the text, or parsed by Gson into the type the
     * callback was declared with (e.g. BaseCallback&lt;JsonObject&gt;).
     */
    private void enqueue(Request request, final BaseCallback callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String text = body.string();
                    Type type = resultType(callback);
                    // A malformed JSON body throws here and is caught below as a failure.
                    result = type == String.class ? text : mGson.fromJson(text, type);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown inside onSuccess is not reported
                // back through onFailure.
                callback.onSuccess(result);
            }
        });
    }

    private static Type resultType(BaseCallback callback) {
        // Looks only at interfaces the callback's own class declares, e.g. an anonymous new
        // BaseCallback<JsonObject>(){} yields JsonObject; a lambda, a raw type, a type variable or
        // a wildcard falls back to String.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseCallback.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return String.class;
    }

    public interface BaseCallback<T> {
        void onSuccess(T t);

        void onFailure(Exception e);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
