/*
 * Builds one shared Retrofit client and hands out its CommonService. The first getInstance call
 * runs the private constructor. It sets up an OkHttpClient with 60-second connect, read and write
 * timeouts and one interceptor, then creates the service on lelConsts.BASE_URL with Gson body
 * parsing and RxJava3 return types. Every call through the service passes that interceptor. A
 * request with header urlType set to load gets the scheme, host and port of
 * lelConsts.UPLOAD_FILES_PATH and loses the header, while other requests go out as built.
 */
package com.cyvalia.api;

import android.content.Context;

import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepRequest.common.lelConsts;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 管理：单例，持有 CommonService。
 * 地址为 lelConsts.BASE_URL；带请求头 urlType:load 的请求（上传资源）改发到上传服务所在的主机。
 */
public class RetrofitManager {
    /**
     * Volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object.
     */
    private static volatile RetrofitManager mInstance;
    //应用上下文，第一次 getInstance 时取得
    public static Context mContext;
    private final CommonService commonService;

    private RetrofitManager() {
        // ConfigApplication.instance must already be set when getInstance is first called, or
        // construction fails here.
        mContext = ConfigApplication.instance.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Calling equals on the literal also covers a missing header (null), so
                    // unmarked requests pass through untouched; the match is case-sensitive.
                    if (!"load".equals(request.header("urlType"))) {
                        return chain.proceed(request);
                    }
                    // 上传资源：换成上传服务的主机，去掉标记头
                    HttpUrl loadHost = HttpUrl.get(lelConsts.UPLOAD_FILES_PATH);
                    // Only scheme, host and port change; the path and query built from BASE_URL
                    // are kept as they are.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(loadHost.scheme())
                            .host(loadHost.host())
                            .port(loadHost.port())
                            .build();
                    return chain.proceed(request.newBuilder().removeHeader("urlType").url(url).build());
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(lelConsts.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        commonService = retrofit.create(CommonService.class);
    }

    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    public CommonService getCommonService() {
        return commonService;
    }
}
