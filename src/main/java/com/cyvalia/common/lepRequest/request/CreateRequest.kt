package com.cyvalia.common.lepRequest.request

import android.content.Context

/**
 * 创建请求的另一种调用写法：createRequest(context)，同 Context.createRequest()
 */
fun createRequest(context: Context): lelCommonRequest = context.createRequest()
