/*
 * One-line delegates between the top-level and receiver call styles for ExtKt helpers. None adds
 * logic, so null, empty or failing input behaves exactly as in the helper called. Beyond the list
 * above, loadFit, checkLogin, checkAndToLogin, setGridManager, setVerticalManager and LoginOut2
 * follow the same pattern.
 */
package com.cyvalia.common.kt

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

/*
 * ExtKt 中扩展函数的另一种调用写法：接收者作为第一个参数，如 toast(context, msg)、checkTablet(context)、
 * getLocalPath(context)、px(context, id)、isNotNullOrEmpty(str)、isNotNullOrBlank(text)、covertLetter(index)、
 * toDate(str, format)、toDateString(time, format)；以及 checkAliPayInstalled(context) 的扩展写法
 * context.checkAliPayInstalled()；ClearUserInfo(context)、LoginOut(context)、showPrivacyAndTermsZh(context, tv)、
 * setBtnChangeUi(context, isCanClick, tv)，都转给 ExtKt 中对应的函数。
 */

fun toast(context: Context, message: String, length: Int = Toast.LENGTH_SHORT) = context.toast(message, length)

fun checkTablet(context: Context): Boolean = context.checkTablet()

fun getLocalPath(context: Context): String = context.getLocalPath()

fun px(context: Context, @DimenRes id: Int): Int = context.px(id)

/**
 * Overloaded by argument type: a CharSequence? resolves here and a Collection? to the next one; a
 * bare null literal matches both and does not compile.
 */
fun isNotNullOrEmpty(text: CharSequence?): Boolean = text.isNotNullOrEmpty()

fun <T> isNotNullOrEmpty(list: Collection<T>?): Boolean = list.isNotNullOrEmpty()

fun isNotNullOrBlank(text: CharSequence?): Boolean = text.isNotNullOrBlank()

/**
 * big defaults to true, so covertLetter(3) forwards as 3.covertLetter(true).
 */
fun covertLetter(index: Int, big: Boolean = true): String = index.covertLetter(big)

fun toDate(str: String, format: String) = str.toDate(format)

fun toDateString(time: Long, format: String) = time.toDateString(format)

/**
 * This resolves to a one-argument checkAliPayInstalled and not to itself, because this extension
 * takes no parameters.
 */
fun Context.checkAliPayInstalled() = checkAliPayInstalled(this)

/**
 * height defaults to width, so loadFit(manager, url, 200) forwards 200 by 200.
 */
fun loadFit(manager: RequestManager, url: String?, width: Int, height: Int = width): RequestBuilder<Drawable> =
    manager.loadFit(url, width, height)

fun checkLogin(context: Context): Boolean = context.checkLogin()

fun setGridManager(recyclerView: RecyclerView, context: Context, spanCount: Int): GridLayoutManager =
    recyclerView.setGridManager(context, spanCount)

/**
 * A call toast(context, msg) binds here rather than to the first toast, because Kotlin prefers the
 * overload that needs no default value; the length is then left to the extension.
 */
fun toast(context: Context, message: String) = context.toast(message)

fun checkAndToLogin(context: Context): Boolean = context.checkAndToLogin()

fun setVerticalManager(recyclerView: RecyclerView, context: Context, animator: Boolean): LinearLayoutManager =
    recyclerView.setVerticalManager(context, animator)

fun ClearUserInfo(context: Context) = context.ClearUserInfo()

fun LoginOut(context: Context) = context.LoginOut()

fun LoginOut2(context: Context) = context.LoginOut2()

fun showPrivacyAndTermsZh(context: Context, tvContent: TextView) = context.showPrivacyAndTermsZh(tvContent)

fun setBtnChangeUi(context: Context, isCanClick: Boolean, tvContent: TextView) = context.setBtnChangeUi(isCanClick, tvContent)
