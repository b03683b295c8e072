package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 二合一书籍：左右两本书的信息
 */
data class GetBookRelevanceBean(
    var leftBookId: String? = null,
    var leftBookCoverUrl: String? = null,
    var leftBookValidDate: String = "",
    var leftBookVersion: Int = 0,
    var rightBookId: String? = null,
    var rightBookValidDate: String = "",
    var rightBookVersion: Int = 0,
    var rightUrl: String? = null,
    var rightImgUrl: String? = null
) : Serializable
