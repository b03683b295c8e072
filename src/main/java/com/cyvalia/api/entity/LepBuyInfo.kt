package com.cyvalia.api.entity

/**
 * 购买流程所需数据
 */
class LepBuyInfo(
    var consumerType: Int? = null,
    /**
     * 商品编码
     */
    var productNumber: String? = null,
    var productId: String? = null,
    var productSkuId: String? = null,
    /**
     * 图书码数
     */
    var book_type: Int? = null,
    /**
     * 使用优惠券(注意数据类型)
     */
    var myCouponId: Long? = null,
    /**
     * 进入类别
     */
    var intoType:Int = 0
) {

}
