package com.cyvalia.common.kt

import android.content.Context
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/*
 * ExtKt 中扩展函数的另一种调用写法：接收者作为第一个普通参数，如 toast(context, msg)、
 * checkAndToLogin(context)、px(context, id)、isNotNullOrEmpty(text)、
 * setVerticalManager(recyclerView, context, animator)，都转给对应的扩展函数。
 */

fun toast(context: Context, message: String) = context.toast(message)

fun checkAndToLogin(context: Context): Boolean = context.checkAndToLogin()

fun px(context: Context, @DimenRes id: Int): Int = context.px(id)

fun isNotNullOrEmpty(text: CharSequence?) = text.isNotNullOrEmpty()

fun <T> isNotNullOrEmpty(list: Collection<T>?) = list.isNotNullOrEmpty()

fun setVerticalManager(recyclerView: RecyclerView, context: Context, animator: Boolean): LinearLayoutManager =
    recyclerView.setVerticalManager(context, animator)
