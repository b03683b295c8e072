package com.cyvalia.api.entity.home

import java.io.Serializable

/**
 * 首页系列入口
 */
data class HomeSeriesBean(
    var seriesId: Long = 0,
    var imgUrl: String? = null
) : Serializable
