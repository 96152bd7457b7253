package com.velverex.jkrecording.net;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.net.interceptors.AuthorizedNetworkInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述: 服务生成器
 */
public class ServiceGenerator {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Shared by every createService call; each call sets client and base URL on it before
     * building.
     */
    private static Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            .create()));  //自定义Gson

    /**
     * Base client; createService derives per-service clients from it with newBuilder, sharing its
     * cache and connection pool.
     */
    private static OkHttpClient defaultOkHttpClient =
            new OkHttpClient.Builder()
                    .addInterceptor(getHttpLoggingInterceptor())
                    .cache(getCache())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();


    private ServiceGenerator() {
    }

    /**
     * Create service using default okhttp client，with AuthorizedNetworkInterceptor.
     *
     * @param serviceClass the service class type.
     * @param <S>          the service class type.
     * @return a new service. 一个新的服务。
     */
    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, new AuthorizedNetworkInterceptor());
    }

    /**
     * Create service using default okhttp client.
     *
     * @param serviceClass the service class type 服务类类型
     * @param interceptor  the App network interceptor.
     * @param <S>          the service class type 服务类类型
     * @return a new service. 一个新的服务。
     */
    public static <S> S createService(Class<S> serviceClass, Interceptor interceptor) {
        OkHttpClient.Builder builder = defaultOkHttpClient.newBuilder();
        if (interceptor != null) {
            // Added as a network interceptor, so it runs only for requests that reach the network,
            // not for cache hits.
            builder.addNetworkInterceptor(interceptor);
        }
        OkHttpClient client = builder.build();

        retrofitBuilder.client(client);
        retrofitBuilder.baseUrl(Constant.base_url);
        return retrofitBuilder.build().create(serviceClass);
    }

    public static <S> S createService(Class<S> serviceClass, Interceptor interceptor, String baseUrl) {
        OkHttpClient.Builder builder = defaultOkHttpClient.newBuilder();
        if (interceptor != null) {
            builder.addNetworkInterceptor(interceptor);
        }
        OkHttpClient client = builder.build();

        retrofitBuilder.client(client);
        retrofitBuilder.baseUrl(baseUrl);
        return retrofitBuilder.build().create(serviceClass);
    }

    /**
     * @return the HTTP response cache, or null if it can't be created.
     */
    private static Cache getCache() {
        // Stays null if the directory or cache cannot be created; OkHttp then runs without a
        // cache.
        Cache cache = null;
        try {
            File directory = new File(App.getCacheDirectory(), "http");
            cache = new Cache(directory, DISK_CACHE_SIZE);
        } catch (Exception e) {
            Log.e("e", "Unable to install disk cache.");
        }
        return cache;
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE, so this interceptor logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return logging;
    }

}
