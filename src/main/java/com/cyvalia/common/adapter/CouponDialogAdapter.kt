/*
 * Binds one coupon row in a BaseQuickAdapter list. convert builds the currency label, amount text
 * and tip string from couponType and, for type 2, from preferentialAmountMode. It then picks the
 * name by system language and formats the validity range from startDate and endDate. Taps on two
 * child views go through the adapter's child-click mechanism, so the screen that owns the adapter
 * handles them.
 */
package com.cyvalia.common.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.coupon.MyCouponOutList
import com.cyvalia.common.R
import com.cyvalia.common.kt.getNoMoreThanTwoDigits
import com.cyvalia.common.kt.toDate
import com.cyvalia.common.kt.toDateString
import com.cyvalia.common.util.AppUtils

class CouponDialogAdapter(layoutResId: Int) :
    BaseQuickAdapter<MyCouponOutList, BaseViewHolder>(layoutResId) {
    /**
     * A null item or holder returns before any view is set.
     */
    override fun convert(helper: BaseViewHolder?, item: MyCouponOutList?) {
        if (null == item || null == helper) {
            return
        }
        var currency = ""
        var amount = ""
        // amountSSB stays null unless the English discount branch builds a styled string, and the
        // check before setting the amount uses that null to choose between plain and styled text.
        var amountSSB: SpannableString? = null
        var tip = ""
        // couponType 2 is the only type whose amount is money or a discount; every other type
        // shows couponGiveDays with the day label.
        when (item.couponType) {
            2 -> {
                when (item.preferentialAmountMode) {
                    1 -> {
                        //满减
                        currency = item.currency
                        // The minus sign goes in front of the formatted amount, so an amount of 5
                        // is shown as "-" followed by the formatted 5.
                        amount = "-" + getNoMoreThanTwoDigits(item.amount, "0.0#")
                        tip = mContext.resources.getString(R.string.lijianquan)
                    }

                    2 -> {
                        //折扣
                        currency = mContext.resources.getString(R.string.ze)
                        // In English the discount is shown as the percentage taken off; in any
                        // other language it is shown as preferentialDiscount times ten.
                        if (AppUtils.getSysTemLalanguage(mContext) == "en") {
                            // For preferentialDiscount 0.85 the value formatted is 100 - 85 = 15,
                            // and " %" is appended, giving text such as "15 %".
                            amount =
                                getNoMoreThanTwoDigits(100.minus(item.preferentialDiscount * 100), "0.#") + " %"
                            amountSSB = SpannableString(amount)
                            // indexFlag is the position of the percent sign, so style4 covers the
                            // number and its trailing space and style3 covers the sign; for "15 %"
                            // the spans are 0..3 and 3..4.
                            val indexFlag = amount.indexOf("%")
                            amountSSB.setSpan(
                                TextAppearanceSpan(mContext, R.style.style4),
                                0,
                                indexFlag,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            amountSSB.setSpan(
                                TextAppearanceSpan(mContext, R.style.style3),
                                indexFlag,
                                amountSSB.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        } else {
                            // For 0.85 the value formatted is 8.5, shown with no percent sign.
                            amount =
                                getNoMoreThanTwoDigits(item.preferentialDiscount * 10, "0.#")
                        }
                        tip = mContext.resources.getString(R.string.zekouquan)
                    }

                    else -> {
                        //定额
                        currency = item.currency
                        amount = getNoMoreThanTwoDigits(item.amount, "0.0#")
                        tip = mContext.resources.getString(R.string.edingquan)
                    }
                }
            }

            else -> {
                currency = mContext.resources.getString(R.string.day)
                amount = if (AppUtils.getSysTemLalanguage(mContext) == "en") {
                    item.couponGiveDays.toString()
                } else {
                    item.couponGiveDays.toString()
                }
                // Among coupons that are not type 2, only type 3 gets the duihuanquan tip; any
                // other value, unknown ones included, gets tiyuanquan.
                tip = if (item.couponType == 3) {
                    mContext.resources.getString(R.string.duihuanquan)
                } else {
                    mContext.resources.getString(R.string.tiyuanquan)
                }
            }
        }
        helper.setText(R.id.tvCouponDialogCurrency, currency)
        if (amountSSB == null) {
            helper.setText(R.id.tvCouponDialogAmount, amount)
        } else {
            helper.setText(R.id.tvCouponDialogAmount, amountSSB)
        }
        helper.setText(R.id.tvCouponDialogTip, tip)
        // A language code of "en" selects couponNameEn, "ct" selects couponNameFt, and any other
        // code falls back to couponName.
        helper.setText(
            R.id.tvCouponDialogName, when (AppUtils.getSysTemLalanguage(mContext)) {
                "en" -> item.couponNameEn
                "ct" -> item.couponNameFt
                else -> item.couponName
            }
        )

        var starDate = item.startDate
        var endDate = item.endDate
        // If either bound is null or empty, the range text is cleared rather than shown half
        // filled.
        if (starDate.isNullOrEmpty() || endDate.isNullOrEmpty()) {
            helper.setText(R.id.tvCouponDialogStarEnd, "")
        } else {
            // Only the part before the first space is kept, which drops any time portion so that
            // the yyyy-MM-dd parse sees the date alone.
            if (starDate.contains(" ")) {
                starDate = starDate.substring(0, starDate.indexOf(" "))
            }
            if (endDate.contains(" ")) {
                endDate = endDate.substring(0, endDate.indexOf(" "))
            }
            val dateFormat = "yyyy-MM-dd"
            // toDate gives a nullable result, so a value that does not parse leaves startAt null
            // instead of throwing; a parsed date is turned back into text with dots as separators.
            val startAt = starDate.toDate(dateFormat)?.run {
                this.time.toDateString("yyyy.MM.dd")
            }
            val endAt = endDate.toDate(dateFormat)?.run {
                this.time.toDateString("yyyy.MM.dd")
            }
            helper.setText(R.id.tvCouponDialogStarEnd, "${startAt} - $endAt")
        }
        // Registering these ids sends taps on them to the adapter's item-child click listener
        // instead of the whole-row click.
        helper.addOnClickListener(R.id.tvCouponDialogToUse)
        helper.addOnClickListener(R.id.tvCouponDialogCoupon)
    }
}
