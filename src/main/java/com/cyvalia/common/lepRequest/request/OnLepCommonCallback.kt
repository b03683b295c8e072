/*
 * Callback base that, when constructed, reads the type argument its subclass supplied and stores
 * its canonical Gson form in typeChange. For example, object : OnLepCommonCallback<List<User>>()
 * yields List<User>, while a subclass that gives no type argument throws.
 */
package com.cyvalia.common.lepRequest.request

import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class OnLepCommonCallback<T> {

    abstract fun onCommonComplete()

    abstract fun onCommonSuccess(result: T)

    var typeChange: Type = getSuperclassTypeParameter(javaClass)

    companion object {
        fun getSuperclassTypeParameter(subclass: Class<*>): Type {
            val superclass = subclass.genericSuperclass
            if (superclass is Class<*>) {
                throw RuntimeException("Missing type parameter")
            }
            val parameterized = superclass as ParameterizedType
            return `$Gson$Types`.canonicalize(parameterized.actualTypeArguments[0])
        }
    }
}
