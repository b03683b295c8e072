package com.cyvalia.api.entity.lep

import java.io.Serializable

/**
 * 企业微信客服：type 为客服类型，corpId 为企业微信id，url 为客服地址
 */
data class Customer(
    var customerName: String = "",
    var type: Int = 0,
    var corpId: String? = null,
    var url: String? = null
) : Serializable
