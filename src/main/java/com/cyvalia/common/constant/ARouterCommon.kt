/*
 * Top-level functions that each return a router path. Each one picks the tablet path when
 * ConfigApplication.instance.isPad is true and the phone path otherwise. The flag is read on every
 * call, so the result follows its current value. The Context argument is not read.
 */
package com.cyvalia.common.constant

import android.content.Context
import com.cyvalia.common.app.ConfigApplication

/**
 * If isPad is true this returns "/main/SplashLenActivity", and otherwise "/main/SplashActivity".
 * Both stay in the "/main" group.
 */
fun startSplashActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/main/SplashLenActivity" else "/main/SplashActivity"
}
fun startPolicyAgreementActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/main/PolicyAgreementLenActivity" else "/main/PolicyAgreementActivity"
}
fun startPermissionExplainActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/main/PermissionExplainLenActivity" else "/main/PermissionExplainActivity"
}
/**
 * For login and the account screens that follow, tablet paths use the "/len" group while phone
 * paths stay in "/main".
 */
fun startLoginActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/LoginLenActivity" else "/main/LoginActivity"
}
fun startRegisterActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/RegisterLenActivity" else "/main/RegisterActivity"
}
fun startVerificationCodeActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/VerificationCodeLenActivity" else "/main/VerificationCodeActivity"
}
fun startSetPasswordActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/SetPasswordLenActivity" else "/main/SetPasswordActivity"
}
fun startBindAccountActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/BindAccountLenActivity" else "/main/BindAccountActivity"
}
fun startMainActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/MainLenActivity" else "/main/MainActivity"
}
/**
 * Here both paths stay in "/main", unlike the account routes above.
 */
fun startSweepAddActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/main/SweepAddLenActivity" else "/main/SweepAddActivity"
}

/**
 * Phone book screens are in the "/book" group, while their tablet versions are in "/len".
 */
fun startLelAddBookActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/LelAddBookLenActivity" else "/book/LelAddBookActivity"
}
/**
 * Phone order and payment screens are in the "/user" group.
 */
fun startOrderDetailActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/OrderDetailLenActivity" else "/user/OrderDetailActivity"
}
fun startPayDetailActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/PayDetailLenActivity" else "/user/PayDetailActivity"
}
/**
 * Both web paths are in the "/common" group.
 */
fun startWebActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/common/WebLenActivity" else "/common/WebActivity"
}
/**
 * These paths have no "Activity" suffix in either branch.
 */
fun startSysMsgActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/SysMsgLen" else "/user/SysMsg"
}

fun startTwoForOneActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/TwoForOneLenActivity" else "/book/TwoForOneActivity"
}
fun startPaySuccessfulActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/PaySuccessfulLenActivity" else "/user/PaySuccessfulActivity"
}
fun startBookDetailActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/BookDetailLenActivity" else "/book/BookDetailActivity"
}
/**
 * Both branches end in the same name "BookInfoActivity" and differ only in group, "/len" against
 * "/book".
 */
fun startBookInfoActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/BookInfoActivity" else "/book/BookInfoActivity"
}
fun startCouponActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/CouponLenActivity" else "/user/CouponActivity"
}

fun startCouponChoiceActivity(context: Context): String {
    return if (ConfigApplication.instance.isPad) "/len/CouponChoiceLenActivity" else "/user/CouponChoiceActivity"
}
