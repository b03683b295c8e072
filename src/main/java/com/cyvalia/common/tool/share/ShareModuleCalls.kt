package com.cyvalia.common.tool.share

import android.content.Context
import com.cyvalia.api.entity.online.SharePojo

/* ShareModuleKt 中扩展函数的另一种调用写法：createShareDialog(context, sharePojo)。 */

fun createShareDialog(context: Context, sharePojo: SharePojo): ShareModule = context.createShareDialog(sharePojo)
