/*
 * Leaves onError(msg) empty; subclasses must implement onError(code, msg).
 */
package com.cyvalia.common.lepRequest.request

abstract class lelRequestCallback<T : Any?> : lelCommonRequestCallback<T>() {
    override fun onError(msg: String?) {

    }

    abstract fun onError(code: Int, msg: String?)
}
