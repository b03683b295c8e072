/*
 * Creates an UploadUtil that already observes the activity's or fragment's lifecycle, so its
 * timestamps follow that owner; Java callers find these functions in UploadUtilKt.
 */
@file:JvmName("UploadUtilKt")

package com.cyvalia.common.tool.upload

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.createUploadUtil(): UploadUtil {
    val uploadUtil = UploadUtil()
    this.lifecycle.addObserver(uploadUtil)
    return uploadUtil
}

fun Fragment.createUploadUtil(): UploadUtil {
    val uploadUtil = UploadUtil()
    this.lifecycle.addObserver(uploadUtil)
    return uploadUtil
}
