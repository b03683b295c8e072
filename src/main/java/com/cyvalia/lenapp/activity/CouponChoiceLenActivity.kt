/*
 * Reuses CouponChoiceActivity unchanged except for width-based sizing at 812 dp.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.user.activity.coupon.CouponChoiceActivity

class CouponChoiceLenActivity : CouponChoiceActivity() {
    override fun isBaseOnWidth(): Boolean = true

    override fun getSizeInDp(): Float = 812F
}
