package com.cyvalia.common.kt

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/*
 * ExtKt 中扩展函数的另一种调用写法：接收者作为第一个参数，如 toast(context, msg)、px(context, R.dimen.x)、
 * checkLogin(context)、isNotNullOrEmpty(list)、getLocalPath(context)、setGridManager(recyclerView, context, 2)，
 * 以及反过来 context.checkAliPayInstalled()，都转给对应的函数。
 */

fun toast(context: Context, message: String) = context.toast(message)

fun px(context: Context, id: Int): Int = context.px(id)

fun checkLogin(context: Context): Boolean = context.checkLogin()

fun isNotNullOrEmpty(text: CharSequence?): Boolean = text.isNotNullOrEmpty()

fun <T> isNotNullOrEmpty(list: Collection<T>?): Boolean = list.isNotNullOrEmpty()

fun getLocalPath(context: Context): String = context.getLocalPath()

fun setGridManager(recyclerView: RecyclerView, context: Context, spanCount: Int): GridLayoutManager =
    recyclerView.setGridManager(context, spanCount)

fun Context.checkAliPayInstalled(): Boolean = checkAliPayInstalled(this)


fun checkTablet(context: Context): Boolean = context.checkTablet()
