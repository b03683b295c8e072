/*
 * Base for request callbacks: at construction it records the concrete type argument T that a
 * subclass binds, and it declares the success, failure, server-error and UI-update hooks a request
 * reports through. A subclass must extend it with a concrete type argument, e.g. an anonymous new
 * lelCommonRequestCallback<Foo>(){}; a raw subclass fails at construction.
 */
package com.cyvalia.common.lepRequest.request;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class lelCommonRequestCallback<T> {


    /**
     * Filled per instance from the runtime class, so it holds the argument of the subclass
     * actually created; for new lelCommonRequestCallback<List<Foo>>(){} it is List<Foo>.
     */
    public Type typle = getSuperclassTypeParameter(getClass());

    /**
     * Reads the first type argument of the direct superclass only; when the direct superclass
     * carries no type arguments, getGenericSuperclass returns a plain Class and the method throws.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Converts the argument into Gson's own Type implementations, which compare equal by
        // value.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * 请求成功
     *
     * @param bean
     */
    public abstract void onSuccess(T bean) throws Exception;

    /**
     * 请求失败 返回异常信息
     *
     * @param exception
     */
    public abstract void onFailures(Exception exception);


    /**
     * 更新UI
     */
    public abstract void onRequsetResultUI();


    /**
     * 服务器返回错误
     * @param error
     */
    public abstract void onError(String error);

}
