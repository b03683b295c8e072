/*
 * Top-level Kotlin extensions shared across the app, compiled into one Java class named ExtKt.
 * They cover toasts, StringBuilder chaining, RecyclerView layout-manager and animator setup, Glide
 * loads with resize parameters in the URL, date conversion, letter-index mapping, button states
 * and ARouter navigation to photo, web and login screens. The login helpers all read the same
 * shared state, ConfigApplication.instance.pUserToken and pUserInfo, and treat a user as logged in
 * only when the token is non-empty and the info is non-null. Signing out runs Logout, then
 * LoginOutAndClear, then ClearUserInfo; then every activity is finished and the login screen opens
 * in a fresh task.
 */
@file:JvmName("ExtKt")
package com.cyvalia.common.kt

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.lxj.xpopup.XPopup
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.LepComTextDialog
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.manager.ActivityManager
import com.cyvalia.common.util.SpanUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.FlowLayoutManager
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * This is set once in the static initializer of ExtKt, which runs on the first use of any function
 * in this file. ConfigApplication.instance must already hold the application by then.
 */
val appContext = ConfigApplication.instance.applicationContext

/**
 * ToastUtils扩展
 * @param message String
 * @param length Int
 */
fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(this, message, length).show()

/**
 * This matches toast except that the default duration is LENGTH_LONG; passing a length overrides
 * it.
 */
fun Context.toastL(message: String, length: Int = Toast.LENGTH_LONG) =
        Toast.makeText(this, message, length).show()

/**
 * StringBuilder的扩展方法，不用每次都点一下.append
 * @param strs Array<out String>
 * @return StringBuilder
 */
fun StringBuilder.appendAll(vararg strs: String): StringBuilder {
    // Each string is appended in argument order, and the same builder is returned so calls can be
    // chained.
    strs.forEach { append(it) }
    return this
}

/**
 * This mutates the receiver, unlike String plus: sb + "a" changes sb itself and returns it. A null
 * argument appends the text null, as StringBuilder.append does.
 */
operator fun StringBuilder.plus(str: String?) = apply { append(str) }

/**
 * 为了回调到Activity线程使用
 * @param action Runnable
 */
fun Fragment.runOnUiThread(action: Runnable) {
    // When the fragment is not attached to an activity, activity is null and the action is dropped
    // without running.
    activity?.runOnUiThread(action)
}

/**
 * The width is measured in pixels with the view's own paint, so it reflects the current text size
 * and typeface.
 */
fun TextView.measureText(text: String = this.text.toString()) = this.paint.measureText(text)

/**
 * 保留多少个小数位，包含0
 * @param number Double
 * @param digits String
 * @return String
 */
fun getNoMoreThanTwoDigits(number: Double, digits: String): String {
    val format = DecimalFormat(digits)
    // FLOOR rounds toward negative infinity, so with the pattern "0.00", 2.567 becomes "2.56" and
    // -1.231 becomes "-1.24". The pattern, not the function name, decides how many digits remain
    // and whether trailing zeros stay ("0.00" turns 1.5 into "1.50").
    format.roundingMode = RoundingMode.FLOOR
    return format.format(number)
}

/**
 * 改变TextView的样式
 * @param isChoice Boolean
 * @param sizeText Float
 */
fun TextView.changeBtnUi(isChoice: Boolean = false, sizeText: Float = resources.getDimensionPixelSize(R.dimen.dp_13).toFloat()) {
    if (isChoice) {
        isSelected = isChoice
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    } else {
        isSelected = false
        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }
    setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText)
}

/**
 * 一堆扩展方法把多次设置Manager还有动画的判断准换成直接调用方法其余全为默认可设置值
 * @receiver RecyclerView
 * @param context Context
 * @param orientation Int
 * @param animator Boolean
 * @param hasFixedSize Boolean
 * @param isNestedScrollingEnabled Boolean
 * @return LinearLayoutManager
 */
private fun RecyclerView.setLinearLayoutManager(
    context: Context, orientation: Int, animator: Boolean = false, hasFixedSize: Boolean = true, isNestedScrollingEnabled: Boolean = true
): LinearLayoutManager {
    val linearLayoutManager = LinearLayoutManager(context)
    linearLayoutManager.orientation = orientation
    this.layoutManager = linearLayoutManager
    this.setHasFixedSize(hasFixedSize)
    this.isNestedScrollingEnabled = isNestedScrollingEnabled
    if (animator) {
        val animator = DefaultItemAnimator()
        animator.supportsChangeAnimations = true
        this.itemAnimator = animator
    } else {
        itemAnimator = null
    }
    return linearLayoutManager
}

/**
 * The context defaults to the RecyclerView's own context.
 */
fun RecyclerView.setVerticalManager(
    context: Context = this.context, animator: Boolean = false, hasFixedSize: Boolean = true, isNestedScrollingEnabled: Boolean = true
): LinearLayoutManager = setLinearLayoutManager(context, LinearLayoutManager.VERTICAL, animator, hasFixedSize, isNestedScrollingEnabled)

fun RecyclerView.setHorizontalManager(
    context: Context = this.context, animator: Boolean = false, hasFixedSize: Boolean = true, isNestedScrollingEnabled: Boolean = true
): LinearLayoutManager = setLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, animator, hasFixedSize, isNestedScrollingEnabled)

/**
 * spanCount has no default but follows a defaulted parameter, so callers either pass a context
 * first or name it, as in setGridManager(spanCount = 3).
 */
fun RecyclerView.setGridManager(
    context: Context = this.context,
    spanCount: Int,
    orientation: Int = GridLayoutManager.VERTICAL,
    animator: Boolean = false,
    hasFixedSize: Boolean = true,
    isNestedScrollingEnabled: Boolean = true
): GridLayoutManager {
    val gridLayoutManager = GridLayoutManager(context, spanCount)
    gridLayoutManager.orientation = orientation
    this.layoutManager = gridLayoutManager
    this.setRecyclerView(hasFixedSize, isNestedScrollingEnabled, animator)
    return gridLayoutManager
}

fun RecyclerView.setStaggeredGrid(
    spanCount: Int,
    orientation: Int = StaggeredGridLayoutManager.VERTICAL,
    animator: Boolean = false,
    hasFixedSize: Boolean = true,
    isNestedScrollingEnabled: Boolean = true
): StaggeredGridLayoutManager {
    // A staggered grid takes its orientation in the constructor rather than through a setter.
    val staggeredGridLayoutManager = StaggeredGridLayoutManager(spanCount, orientation)
    this.layoutManager = staggeredGridLayoutManager
    this.setRecyclerView(hasFixedSize, isNestedScrollingEnabled, animator)
    return staggeredGridLayoutManager
}

fun RecyclerView.setFlowManager(
    animator: Boolean = false, hasFixedSize: Boolean = true, isNestedScrollingEnabled: Boolean = true
): FlowLayoutManager {
    val flowLayoutManager = FlowLayoutManager()
    this.layoutManager = flowLayoutManager
    this.setRecyclerView(hasFixedSize, isNestedScrollingEnabled, animator)
    return flowLayoutManager
}

/**
 * A new DefaultItemAnimator is always installed. With animator false, the add, change, move and
 * remove durations are all zero, so updates show at once while an animator stays attached.
 */
private fun RecyclerView.setRecyclerView(hasFixedSize: Boolean, isNestedScrollingEnabled: Boolean, animator: Boolean) {
    this.setHasFixedSize(hasFixedSize)
    this.isNestedScrollingEnabled = isNestedScrollingEnabled
    val defaultAnimator = DefaultItemAnimator()
    if (animator) defaultAnimator.supportsChangeAnimations = animator
    else {
        defaultAnimator.addDuration = 0
        defaultAnimator.changeDuration = 0
        defaultAnimator.moveDuration = 0
        defaultAnimator.removeDuration = 0
        defaultAnimator.supportsChangeAnimations = false
    }
    this.itemAnimator = defaultAnimator
}

/**
 * 图片加载 加载填充控件的尺寸
 * @receiver RequestManager
 * @param url String?
 * @param v View
 * @param append Array<out String>
 * @return RequestBuilder<Drawable>
 */
fun RequestManager.loadFit(url: String?, v: View, vararg append: String): RequestBuilder<Drawable>
{
    // Width and height are the content size (view size minus padding). Before layout the view size
    // is 0, so these values are zero or negative and the other overload then leaves them out.
    return loadFit(url, v.width-v.paddingStart-v.paddingEnd, v.height-v.paddingTop-v.paddingBottom, *append)
}
/**
 * The resize parameters go into an image-processing query string in Alibaba Cloud OSS form. For
 * example, loadFit("a.jpg", 200, 100, "m_fill") loads
 * "a.jpg?x-oss-process=image/resize,w_200,h_100,m_fill". Height defaults to width, and a size of 0
 * or less is left out. With both sizes at 0 or less and nothing to append, the query ends at
 * "image/resize".
 */
fun RequestManager.loadFit(url: String?, width: Int, height: Int = width, vararg append: String): RequestBuilder<Drawable> {
    val sb = StringBuilder()
    if (width > 0) sb.append(",w_$width")
    if (height > 0) sb.append(",h_$height")
    append.forEach {
        sb.append(",$it")
    }
    val process = "?x-oss-process=image/resize$sb"
    return this.load("$url$process")
}

/**
 * 上下文获取尺寸 没有特殊意义
 * @receiver Context
 * @param id Int
 * @return Int
 */
fun Context.px(@DimenRes id: Int): Int {
    return resources.getDimensionPixelSize(id)
}


/**
 * 时间戳转换时间或者时间转时间戳
 */
@JvmOverloads
fun Long.toDateString(format: String = "yyyy-MM-dd"): String {
    // The receiver is milliseconds since the epoch and is formatted in the device's default time
    // zone and locale.
    val sdf = java.text.SimpleDateFormat(format, java.util.Locale.getDefault())
    return sdf.format(this)
}

@JvmOverloads
fun String.toDateLong(format: String = "yyyy-MM-dd HH:mm:ss"): Long {
    val sdf = java.text.SimpleDateFormat(format)
    // Parsing starts at index 0 and ignores any trailing text. When nothing matches, parse returns
    // null and reading time throws a NullPointerException.
    return sdf.parse(this, ParsePosition(0)).time
}

@JvmOverloads
fun String.toDate(format: String = "yyyyMMdd") = SimpleDateFormat(format, Locale.getDefault()).parse(this)


fun CharSequence?.isNotNullOrBlank() = !isNullOrBlank()

fun CharSequence?.isNotNullOrEmpty() = !isNullOrEmpty()

/**
 * A null collection counts as empty, so this returns false for it.
 */
fun <T> Collection<T>?.isNotNullOrEmpty() = !isNullOrEmpty()

/**
 * @description 将数字转为字母
 * @param big : 大小写
 */
fun Int.covertLetter(big: Boolean = true): String {
    val length = letterArray.size
    // Only indexes 0 to 25 map to a letter: 2 gives "C", or "c" when big is false. Any other value
    // gives an empty string.
    if (this < 0 || this >= length) {
        return ""
    }
    return if (big) letterArray[this]
    else smallLetterArray[this]
}

/**
 * @description 将字母转为数字
 * @param big : 大小写
 */
fun String.covertInt(big: Boolean = true): Int {
    // Compares against uppercase letters when big is true, else lowercase. Any other string,
    // including empty, gives 0, the same as "A".
    (if (big) letterArray else smallLetterArray).forEachIndexed { index, s ->
        if (this == s)
            // This return leaves covertInt itself, not just the inline lambda, so the first
            // matching index is the result.
            return index
    }
    return 0
}

/**
 * An array position is the number for that letter in both conversions. The bounds check in
 * covertLetter uses this array's size for both arrays, so the two must keep the same length and
 * order.
 */
private val letterArray =
        arrayOf(
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z"
        )
private val smallLetterArray =
        arrayOf(
                "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
                "t", "u", "v", "w", "x", "y", "z"
        )

/**
 * 检查登陆返回登陆状态
 * @receiver Context
 * @return Boolean
 */
@Deprecated("会回到首页，建议用checkAndToLoginWithRefreshEvent再对接刷新")
fun Context.checkAndToLogin(): Boolean {
    var isLogin = true
    // A blank token or missing user info triggers a full sign-out, which finishes every activity
    // and opens the login screen, before false is returned.
    if (ConfigApplication.instance.pUserToken.isEmpty() || ConfigApplication.instance.pUserInfo == null) {
        LoginOutAndClear()
        isLogin = false
    }
    return isLogin
}

/**
 * This applies the same login test with no side effects and no navigation.
 */
fun Context.checkLogin() = ConfigApplication.instance.pUserToken.isNotEmpty() && ConfigApplication.instance.pUserInfo != null

/**
 * 当前设备是不是平板
 * @receiver Context
 * @return Boolean
 */
fun Context.checkTablet(): Boolean {
    // Infix "and" binds tighter than ">=", so the masked size class is compared. Both
    // SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE count as a tablet.
    return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * 检查登陆返回登陆状态，没通过跳转登录页面
 * @receiver Context
 * @return Boolean
 */
fun Context.checkAndToLoginWithRefreshEvent(): Boolean {
    var isLogin = false
    if (ConfigApplication.instance.pUserToken.isNotEmpty() && ConfigApplication.instance.pUserInfo != null) isLogin = true
    else {
        // Unlike checkAndToLogin, nothing is cleared and no activity is finished. The login screen
        // opens on top with refreshUserInfoAtLogin set to true.
        ARouter.getInstance().build(startLoginActivity(this)).withBoolean("refreshUserInfoAtLogin", true)
            .navigation()
    }
    return isLogin
}


fun Context.Logout() {
    // The LOGOUT request is sent with an empty body. onSuccess, onFailures and onError all call
    // LoginOutAndClear, so the local sign-out happens whatever the server answers.
    createRequest(this).startRequest(lelConsts.LOGOUT, "", object : lelCommonRequestCallback<String>() {
        override fun onSuccess(t: String) {
            LoginOutAndClear()
        }

        override fun onFailures(e: Exception) {
            LoginOutAndClear()
        }

        override fun onError(msg: String) {
            LoginOutAndClear()
        }

        override fun onRequsetResultUI() {
        }

    })
}

/**
 * 弹出登出提示框，回调后清除用户信息
 * @receiver Context
 */
fun Context.LoginOut() {
    // The dialog cannot be closed by an outside touch or the back key. Its callback clears user
    // info whatever value comfirm has, and does not navigate.
    XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(
        LepComTextDialog(
            this, 0, object : LepComTextDialog.OnLepComTextDialogCallback {
                override fun lepComTextDialogCallback(comfirm: Boolean) {
                    ClearUserInfo()
                }
            })
    ).show()
}

fun Context.LoginOut2() {
    // This matches LoginOut except that it passes 1 instead of 0 to LepComTextDialog.
    XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(
        LepComTextDialog(this, 1, object : LepComTextDialog.OnLepComTextDialogCallback {
            override fun lepComTextDialogCallback(comfirm: Boolean) {
                ClearUserInfo()
            }
        })
    ).show()
}

/**
 * 登出并且让获取焦点的Activity立刻退出并且跳转到登录页面
 * @receiver Context
 */
fun Context.LoginOutAndClear(type: Int = -1) {
    // The data is cleared first, so the login screen starts with no token. NEW_TASK is needed when
    // the receiver is not an Activity, and CLEAR_TASK leaves nothing on the back stack behind the
    // login screen. The type value, -1 by default, is passed as the "LoginOutAndClear" extra.
    ClearUserInfo()
    ActivityManager.getInstance().finishAllActivity()
    ARouter.getInstance().build(startLoginActivity(this)).withInt("LoginOutAndClear", type)
        .withFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ).navigation()
}

/**
 * 清楚数据不跳转页面
 * @receiver Context
 */
fun Context.ClearUserInfo() {
    ConfigApplication.instance.pUserToken = ""
    ConfigApplication.instance.pUserInfo = null
    // Only the "corporationInformation" preference is reset here, by writing an empty string.
    SharedPrefStuUtils.getInstance(this).putString("corporationInformation", "")
}

/**
 * 改变Button可点击状态的Ui
 * @receiver Context
 * @param isCanClick Boolean
 * @param tvContent TextView
 */
fun Context.setBtnChangeUi(isCanClick: Boolean, tvContent: TextView) {
    if (isCanClick) {
        // Returning early when the view already has the wanted state skips setting the same
        // background again.
        if (tvContent.isEnabled) return
        tvContent.isEnabled = true
        tvContent.setBackgroundResource(R.drawable.solid_btn_main_r25)
    } else {
        if (!tvContent.isEnabled) return
        tvContent.setBackgroundResource(R.drawable.solid_btn_gray_r25)
        tvContent.isEnabled = false
    }
}


/**
 * 获取学生的下载路径
 * @receiver Context
 * @return String
 */
fun Context.getLocalPath() = "${lelConsts.BOOKDOWNLOAD_PATH}${ConfigApplication.instance.pUserInfo?.studentGuid}/"

/**
 * 显示时清空输入框提示并显示标签，隐藏时把标签文字作为输入框提示
 * @param et EditText
 * @param tv TextView
 * @param isShow Boolean
 */
fun hintShowAndHide(et: EditText, tv: TextView, isShow: Boolean = true) {
    if (isShow) {
        et.hint = ""
        tv.visibility = View.VISIBLE
    } else {
        // The label's current text becomes the hint, so the field still shows what it is for while
        // the label is gone.
        et.hint = tv.text
        tv.visibility = View.GONE
    }
}

/**
 * 打开相册图片预览
 * @receiver Context
 * @param url String
 * @param orientation Int
 */
fun Context.startPhotoActivity(url: String, orientation: Int = resources.configuration.orientation) {
    // A single URL is wrapped in a one-item list and opens at position 0.
    startPhotoActivity(arrayListOf(url), orientation = orientation)
}

/**
 * 打开相册图片预览
 * @receiver Context
 * @param urlList ArrayList<String>
 * @param position Int
 * @param orientation Int
 */
fun Context.startPhotoActivity(
    urlList: ArrayList<String>, position: Int = 0, orientation: Int = resources.configuration.orientation
) {
    // The route depends on orientation, which defaults to the current configuration's orientation.
    // ORIENTATION_UNDEFINED and any other value open the Auto variant.
    val path = when (orientation) {
        Configuration.ORIENTATION_PORTRAIT -> "/main/PhotoPortActivity"
        Configuration.ORIENTATION_LANDSCAPE -> "/main/PhotoLandActivity"
        else ->
            "/main/PhotoAutoActivity"
    }
    // The receiving activity reads the list from the "url" extra and the starting index from the
    // "position" extra.
    ARouter.getInstance().build(path).withStringArrayList("url", urlList).withInt("position", position)
        .navigation()
}

fun Context.showPrivacyAndTermsZh(tvContent: TextView) {
    // The sentence reads: agree_1, a clickable agree_2 that opens the HTMLWEB_PR page, agree_3, a
    // clickable agree_4 that opens the HTMLWEB_AG page, then a full stop.
    SpanUtils.with(tvContent).append(getString(R.string.login_privacy_terms_agree_1))
        .append(getString(R.string.login_privacy_terms_agree_2)).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = lelConsts.HTMLWEB_PR
                ARouter.getInstance().build(startWebActivity(this@showPrivacyAndTermsZh)).withString("url", url).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Because super is not called, ClickableSpan's default link color and underline
                // are skipped, and the text keeps the black foreground color set next.
                ds.isUnderlineText = false
            }
        }).setForegroundColor(resources.getColor(R.color.color_black)).append(getString(R.string.login_privacy_terms_agree_3))
        .append(getString(R.string.login_privacy_terms_agree_4)).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = lelConsts.HTMLWEB_AG
                ARouter.getInstance().build(startWebActivity(this@showPrivacyAndTermsZh)).withString("url", url).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }).setForegroundColor(resources.getColor(R.color.color_black)).append("。").create()
}

/**
 * 得到当前是否安装支付宝
 * @param context
 * @return ture安装，false没有安装
 */
fun checkAliPayInstalled(context: Context): Boolean {
    val uri = Uri.parse("alipays://platformapi/startApp")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // resolveActivity returns null when no installed activity handles the alipays scheme, so a
    // non-null component is taken to mean Alipay is installed.
    val componentName = intent.resolveActivity(context.packageManager)
    return componentName != null
}
