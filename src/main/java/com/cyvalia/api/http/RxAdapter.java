/*
 * Supplies two transformers for Retrofit observables: one runs the request on an io thread and
 * delivers results on the main thread, the other unwraps the response envelope and turns every
 * failure into a ResponseThrowable. A chain that composes both gives subscribers only the result
 * value or a ResponseThrowable. The two login codes also post events on the default EventBus
 * before the error is raised.
 */
package com.cyvalia.api.http;

import com.cyvalia.api.dto.RespDTOKt;
import com.cyvalia.api.event.LogoutEvent;
import com.cyvalia.api.event.LogoutEvent2;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Retrofit 返回的 Observable 的预处理，配合 compose 使用
 */
public class RxAdapter {
    // 服务端：账号已在其他设备登录
    private static final int LOGGED_IN_ELSEWHERE = -6006;
    // 服务端：登录已过期（token 失效）
    private static final int LOGIN_EXPIRED = -8018;

    // 本地错误码
    private static final int UNKNOWN = 1000;
    /**
     * Local codes start at 1000, away from the negative server codes and the HTTP status codes
     * that handleException passes through.
     */
    private static final int PARSE_ERROR = 1001;
    private static final int NETWORK_ERROR = 1002;
    private static final int TIMEOUT_ERROR = 1003;

    /**
     * 线程调度：请求在 io 线程，结果回到主线程
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异常处理：code == 0 时取出 result 交给订阅者；否则以 ResponseThrowable(code, msg) 走 onError。
     * token 失效时同时发出登出事件。网络、解析等异常也都转为 ResponseThrowable。
     */
    public static <T> ObservableTransformer<RespDTOKt<T>, T> exceptionTransformer() {
        return upstream -> upstream
                .map(resp -> {
                    // A non-zero code is thrown inside map; onErrorResumeNext receives it and
                    // handleException returns it unchanged. Example: code -8018 posts
                    // LogoutEvent2, then the subscriber gets ResponseThrowable(-8018, msg).
                    if (resp.getCode() != 0) {
                        if (resp.getCode() == LOGGED_IN_ELSEWHERE) {
                            EventBus.getDefault().post(new LogoutEvent());
                        } else if (resp.getCode() == LOGIN_EXPIRED) {
                            EventBus.getDefault().post(new LogoutEvent2());
                        }
                        throw new ResponseThrowable(resp.getCode(), resp.getMsg());
                    }
                    // RxJava map rejects a null return, so a success reply without a result errors
                    // and reaches the subscriber as the unknown code 1000.
                    return resp.getResult();
                })
                .onErrorResumeNext(throwable -> Observable.error(handleException(throwable)));
    }

    private static ResponseThrowable handleException(Throwable e) {
        // Errors already converted pass through so their server code is not replaced by a local
        // one.
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        }
        ResponseThrowable ex;
        // SocketTimeoutException is an IOException, so it must be tested before the IOException
        // branch or timeouts would report as connection failures.
        if (e instanceof HttpException) {
            ex = new ResponseThrowable(e, ((HttpException) e).code());
            ex.message = "网络错误";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            ex = new ResponseThrowable(e, PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponseThrowable(e, TIMEOUT_ERROR);
            ex.message = "网络连接超时";
        } else if (e instanceof IOException) {
            ex = new ResponseThrowable(e, NETWORK_ERROR);
            ex.message = "网络连接失败";
        } else {
            ex = new ResponseThrowable(e, UNKNOWN);
            ex.message = "未知错误";
        }
        return ex;
    }
}
