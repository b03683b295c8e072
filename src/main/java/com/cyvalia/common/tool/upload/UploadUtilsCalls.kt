package com.cyvalia.common.tool.upload

import androidx.fragment.app.FragmentActivity

/*
 * UploadUtils 中扩展函数的另一种调用写法：页面作为普通参数，如 createUploadUtil(activity)。
 */

fun createUploadUtil(activity: FragmentActivity): UploadUtil = activity.createUploadUtil()
