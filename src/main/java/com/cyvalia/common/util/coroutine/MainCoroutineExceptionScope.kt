/*
 * Provides a ready CoroutineScope whose context is fixed at construction and shared by every
 * coroutine launched from the same instance.
 */
package com.cyvalia.common.util.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * 主线程协程作用域：子协程互不影响（SupervisorJob），未捕获的异常交给
 * CommonCoroutineExceptionHandler 记录，不会使 App 崩溃
 */
class MainCoroutineExceptionScope : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Main + CommonCoroutineExceptionHandler()
}
