package com.cyvalia.common.constant

import android.content.Context
import com.cyvalia.common.app.ConfigApplication

/**
 * Each function here only returns a route path string and navigates nowhere. The tablet path is
 * chosen when ConfigApplication.instance.isPad is true, and it is re-read on every call. A
 * returned path must match the route declared on its target activity. The phone and tablet paths
 * may use different groups for the same screen, such as /book/ and /len/, so keep both strings in
 * step with their targets.
 */
fun Context.startSplashActivity(): String {
    return if (ConfigApplication.instance.isPad) "/main/SplashLenActivity" else "/main/SplashActivity"
}
fun Context.startPolicyAgreementActivity(): String {
    return if (ConfigApplication.instance.isPad) "/main/PolicyAgreementLenActivity" else "/main/PolicyAgreementActivity"
}
fun Context.startPermissionExplainActivity(): String {
    return if (ConfigApplication.instance.isPad) "/main/PermissionExplainLenActivity" else "/main/PermissionExplainActivity"
}
fun Context.startLoginActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/LoginLenActivity" else "/main/LoginActivity"
}
fun Context.startRegisterActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/RegisterLenActivity" else "/main/RegisterActivity"
}
fun Context.startVerificationCodeActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/VerificationCodeLenActivity" else "/main/VerificationCodeActivity"
}
fun Context.startSetPasswordActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/SetPasswordLenActivity" else "/main/SetPasswordActivity"
}
fun Context.startBindAccountActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/BindAccountLenActivity" else "/main/BindAccountActivity"
}
fun Context.startMainActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/MainLenActivity" else "/main/MainActivity"
}
fun Context.startSweepAddActivity(): String {
    return if (ConfigApplication.instance.isPad) "/main/SweepAddLenActivity" else "/main/SweepAddActivity"
}

fun Context.startLelAddBookActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/LelAddBookLenActivity" else "/book/LelAddBookActivity"
}
fun Context.startOrderDetailActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/OrderDetailLenActivity" else "/user/OrderDetailActivity"
}
fun Context.startPayDetailActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/PayDetailLenActivity" else "/user/PayDetailActivity"
}
fun Context.startWebActivity(): String {
    return if (ConfigApplication.instance.isPad) "/common/WebLenActivity" else "/common/WebActivity"
}
fun Context.startSysMsgActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/SysMsgLen" else "/user/SysMsg"
}

fun Context.startTwoForOneActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/TwoForOneLenActivity" else "/book/TwoForOneActivity"
}
fun Context.startPaySuccessfulActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/PaySuccessfulLenActivity" else "/user/PaySuccessfulActivity"
}
fun Context.startBookDetailActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/BookDetailLenActivity" else "/book/BookDetailActivity"
}
fun Context.startBookInfoActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/BookInfoActivity" else "/book/BookInfoActivity"
}
fun Context.startCouponActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/CouponLenActivity" else "/user/CouponActivity"
}

fun Context.startCouponChoiceActivity(): String {
    return if (ConfigApplication.instance.isPad) "/len/CouponChoiceLenActivity" else "/user/CouponChoiceActivity"
}
