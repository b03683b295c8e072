/*
 * Wraps either a server error or a local failure in one checked exception with a public code and
 * message.
 */
package com.cyvalia.api.http;

/**
 * 请求异常：服务端返回的错误码和提示（code != 0），或网络、解析失败时的本地错误码和提示。
 * exceptionTransformer 把所有错误都转成它，所以订阅者可以直接强转取 code 和 message。
 */
public class ResponseThrowable extends Exception {
    public int code;
    public String message;

    public ResponseThrowable(Throwable throwable, int code) {
        // Leaves message null; getMessage returns that field, so the caller must assign it, as
        // RxAdapter does.
        super(throwable);
        this.code = code;
    }

    public ResponseThrowable(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
