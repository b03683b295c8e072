/*
 * Turns an uncaught coroutine exception into a single error log entry: the stack trace is printed
 * through a PrintWriter into a StringWriter, and that text is logged under a fixed tag.
 */
package com.cyvalia.common.util.coroutine

import com.facebook.stetho.common.LogUtil
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CommonCoroutineExceptionHandler : CoroutineExceptionHandler {
    /**
     * Returning the CoroutineExceptionHandler companion key is what lets a coroutine context find
     * this instance as its exception handler.
     */
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler

    private fun stackTraceToString(e: Throwable): String {
        val stringWriter = StringWriter()
        val pw = PrintWriter(stringWriter)
        (e as java.lang.Throwable).printStackTrace(pw)
        // Flushing pushes any buffered output into the StringWriter before it is read.
        pw.flush()
        return stringWriter.toString()
    }

    override fun handleException(context: CoroutineContext, e: Throwable) {
        LogUtil.e("协程", stackTraceToString(e))
    }
}
