package com.cyvalia.api.entity.baidu

import java.io.Serializable

/**
 * 激活书籍时提交的位置信息和SN码
 */
data class IpInfo(
    var city: String? = null,
    var province: String? = null,
    var longitudeAndLatitude: Array<Double>? = null,
    var sNCode: String? = null,
    var bookId: String? = null
) : Serializable
