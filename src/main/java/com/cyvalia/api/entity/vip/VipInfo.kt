/*
 * Carries a VIP status and membership type, which default to 0 and 1, extending BaseDecodeBean.
 */
package com.cyvalia.api.entity.vip

import com.cyvalia.api.entity.BaseDecodeBean

data class VipInfo(
    var vipStatus: Int = 0,
    var memType: Int = 1,

) : BaseDecodeBean()
