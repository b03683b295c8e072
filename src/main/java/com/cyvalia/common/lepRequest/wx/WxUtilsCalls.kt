package com.cyvalia.common.lepRequest.wx

import android.app.Activity

/* WxUtils 中扩展函数的另一种调用写法：Activity 作为第一个参数，如 requestCustomer(this, "1,5", false)。 */

fun requestCustomer(activity: Activity, queryType: String, showDialog: Boolean = true) =
    activity.requestCustomer(queryType, showDialog)
