package com.cyvalia.api.entity.banner

import java.io.Serializable

/**
 * 会员专区广告列表
 */
data class AdvertisementExhibitionListBean(
    var advertisementExhibitionList: ArrayList<BannerInfo> = ArrayList()
) : Serializable
