package com.cyvalia.api.entity.share

import java.io.Serializable

/**
 * 图片配音的分享列表，为空时不能分享
 */
data class ImgDubShareBean(
    var shareList: ArrayList<Any>? = null
) : Serializable
