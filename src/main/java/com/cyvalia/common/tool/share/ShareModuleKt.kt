/*
 * Context extensions that build a ShareModule, optionally with its SharePojo already set so that
 * showDialog works at once.
 */
@file:JvmName("ShareModuleKt")

package com.cyvalia.common.tool.share

import android.content.Context

import com.cyvalia.api.entity.online.SharePojo

fun Context.createShareDialog(): ShareModule {
    return ShareModule(this)
}

fun Context.createShareDialog(sharePojo: SharePojo): ShareModule {
    return ShareModule(this).setSharePojo_2(sharePojo)
}
