package com.cyvalia.common.kt

import android.content.Context
import androidx.annotation.DimenRes

/*
 * ExtKt 中扩展函数的另一种调用写法：接收者作为第一个参数，如 toast(context, msg)、checkTablet(context)、
 * isNotNullOrEmpty(str)、px(context, id)、toDate(str, format)、toDateString(time, format)；以及 checkAliPayInstalled(context)
 * 的扩展写法 context.checkAliPayInstalled()，都转给 ExtKt 中对应的函数。
 */

fun toast(context: Context, message: String) = context.toast(message)

fun checkTablet(context: Context) = context.checkTablet()

fun px(context: Context, @DimenRes id: Int) = context.px(id)

fun isNotNullOrEmpty(str: CharSequence?) = str.isNotNullOrEmpty()

fun toDate(str: String, format: String) = str.toDate(format)

fun toDateString(time: Long, format: String) = time.toDateString(format)

fun Context.checkAliPayInstalled() = checkAliPayInstalled(this)
