package com.cyvalia.common.util

import androidx.appcompat.app.AppCompatActivity
import com.cyvalia.api.entity.coupon.MyCouponOutList

/* AddCouponUtils 中扩展函数的另一种调用写法：intoUsed(activity, couponItem, isCloseActivity)。 */

fun intoUsed(activity: AppCompatActivity, couponItem: MyCouponOutList, isCloseActivity: Boolean = true) =
    activity.intoUsed(couponItem, isCloseActivity)
