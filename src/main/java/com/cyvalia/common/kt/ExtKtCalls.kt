package com.cyvalia.common.kt

import android.content.Context
import androidx.annotation.DimenRes

/*
 * ExtKt 中扩展函数的另一种调用写法：接收者作为第一个参数，如 toast(context, msg)、checkTablet(context)、
 * getLocalPath(context)、px(context, id)、isNotNullOrEmpty(text)、isNotNullOrBlank(text)、covertLetter(index)，
 * 都转给对应的扩展函数。
 */

fun toast(context: Context, message: String) = context.toast(message)

fun checkTablet(context: Context): Boolean = context.checkTablet()

fun getLocalPath(context: Context): String = context.getLocalPath()

fun px(context: Context, @DimenRes id: Int): Int = context.px(id)

fun isNotNullOrEmpty(text: CharSequence?): Boolean = text.isNotNullOrEmpty()

fun <T> isNotNullOrEmpty(list: Collection<T>?): Boolean = list.isNotNullOrEmpty()

fun isNotNullOrBlank(text: CharSequence?): Boolean = text.isNotNullOrBlank()

fun covertLetter(index: Int, big: Boolean = true): String = index.covertLetter(big)
