package com.cyvalia.api.entity.banner

import java.io.Serializable

/**
 * 广告/轮播图信息
 * advType、advHrefUrl 用于首页轮播点击；type、bookId、linkUrl 用于学习轮播点击
 */
data class BannerInfo(
    var advertisementId: String = "",//广告id
    var advType: Int = 0,//广告类型
    var advHrefUrl: String = "",//广告跳转内容
    var advHttpsUrl: String = "",//广告图片
    var hrefType: Int = 0,//跳转子类型
    var imgUrl: String = "",//图片地址
    var type: Int = 0,//轮播类型
    var bookId: String = "",//书籍id
    var productId: String = "",//商品id
    var linkType: String = "0",//书籍链接类型
    var linkUrl: String? = null//网页地址
) : Serializable
