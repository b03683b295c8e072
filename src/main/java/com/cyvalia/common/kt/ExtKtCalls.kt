package com.cyvalia.common.kt

import android.content.Context
import android.widget.Toast
import androidx.annotation.DimenRes

/*
 * ExtKt 中扩展函数的另一种调用写法：Context 作为普通参数，如 px(context, R.dimen.dp_30)、
 * checkTablet(context)、toast(context, msg)，都转给对应的扩展函数。
 */

fun px(context: Context, @DimenRes id: Int): Int = context.px(id)

fun checkTablet(context: Context): Boolean = context.checkTablet()

fun toast(context: Context, message: String, length: Int = Toast.LENGTH_SHORT) = context.toast(message, length)
