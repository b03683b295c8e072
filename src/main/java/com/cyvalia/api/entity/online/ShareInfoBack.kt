package com.cyvalia.api.entity.online

import java.io.Serializable

//分享对象
data class ShareInfoBack(
    var code: String? = null,
    var mediaPath: String? = null,
    var bookName: String? = null,
    var isPicture: Boolean = false,
    var resImage: Int = -1
) : Serializable
