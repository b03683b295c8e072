/*
 * Callback contract reporting the finished input content and each intermediate text change.
 */
package com.cyvalia.common.view.edittext.verification

interface OnInputListener {

    fun onInputFinished(content: String)

    fun onInputChanged(text: String)
}
