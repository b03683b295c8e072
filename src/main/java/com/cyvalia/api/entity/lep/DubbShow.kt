package com.cyvalia.api.entity.lep

import java.io.Serializable

/**
 * 网页打开的配音秀：活动id、书籍id和模块编码
 */
data class DubbShow(
    var id: Int = -1,
    var bookId: Long? = null,
    var moduleCode: String? = null,
    var resourceEnName: String? = null
) : Serializable
