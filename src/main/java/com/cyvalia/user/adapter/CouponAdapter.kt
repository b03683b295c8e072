/*
 * Binds each coupon row: convert reads one MyCouponOutList and derives the currency, amount,
 * accent color, badge drawables and label text from couponType, preferentialAmountMode and status,
 * then writes them to the holder's views. Later steps fill in the localized name, the validity
 * range and the collapsible instructions. Text is chosen by the system language code: "en", "ct",
 * or otherwise the default fields. With isChoiceTy set, the row shows a selectable checkbox
 * instead of the action button; otherwise status picks between the button and a used or expired
 * stamp. Child clicks are only registered here and are handled by whatever listens on the adapter.
 */
package com.cyvalia.user.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.coupon.MyCouponOutList
import com.cyvalia.common.R
import com.cyvalia.common.kt.getNoMoreThanTwoDigits
import com.cyvalia.common.kt.toDate
import com.cyvalia.common.kt.toDateLong
import com.cyvalia.common.kt.toDateString
import com.cyvalia.common.util.AppUtils

/**
 * isChoiceTy fixes for the adapter's whole life whether rows act as a coupon picker (checkbox) or
 * as a plain list (button or stamp).
 */
class CouponAdapter(layoutResId: Int, val isChoiceTy: Boolean = false) : BaseQuickAdapter<MyCouponOutList, BaseViewHolder>(layoutResId) {

    /**
     * Does nothing when either the holder or the item is null.
     */
    override fun convert(helper: BaseViewHolder?, item: MyCouponOutList?) {
        item?.let { i ->
            helper?.let { hh ->
                var currency = ""
                // These locals start empty or zero and are filled by the type branches below. They
                // are written to the views only after the grey status override has had its chance
                // to replace them.
                var amount = ""
                // Stays null except in the English discount case, where the amount needs two text
                // styles.
                var amountSp: SpannableString? = null
                var color = 0
                var tvItemTipBg = 0
                var imgItemTip = 0
                var btnTipBg = 0
                var itemTipTv = ""
                // couponType 2 is split by preferentialAmountMode; every other type shows a day
                // count and the day string instead of money.
                if (i.couponType == 2) {
                    when (i.preferentialAmountMode) {
                        1 -> {
                            currency = i.currency
                            // Mode 1 puts a minus sign before the formatted amount, while the else
                            // branch further down shows the same amount without it.
                            amount = "-" + getNoMoreThanTwoDigits(i.amount, "0.0#")
                            color = Color.parseColor("#027fa3")
                            tvItemTipBg = R.drawable.rectangle_so_027fa3_trbr3
                            imgItemTip = R.mipmap.blue_jiao
                            btnTipBg = R.drawable.rectangle_so_027fa3_10
                            itemTipTv = mContext.resources.getString(R.string.lijianquan)
                        }
                        2 ->{
                            currency = mContext.resources.getString(R.string.ze)
                            if(AppUtils.getSysTemLalanguage(mContext) == "en"){
                                // English shows the percentage taken off, so a
                                // preferentialDiscount of 0.8 gives 100 - 80 = 20, shown as "20
                                // %". Other languages show ten times the discount, so 0.8 gives 8.
                                amount = getNoMoreThanTwoDigits(1.0 * 100 - (1.0 * 100 * i.preferentialDiscount), "0.#") + " %"
                                amountSp = SpannableString(amount)
                                // The number and its trailing space get style4, and the "%" sign
                                // through the end gets style3; indexOf finds the sign appended
                                // just above.
                                amountSp.setSpan(TextAppearanceSpan(mContext, R.style.style4), 0, amount.indexOf("%"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                amountSp.setSpan(TextAppearanceSpan(mContext, R.style.style3), amount.indexOf("%"), amountSp.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }else{
                                amount = getNoMoreThanTwoDigits(1.0 * 10 * i.preferentialDiscount, "0.#")
                            }

                            color = Color.parseColor("#d2dd43")
                            tvItemTipBg = R.drawable.rectangle_so_d2dd43_trbr3
                            imgItemTip = R.mipmap.green_jiao
                            btnTipBg = R.drawable.rectangle_so_d2dd43_10
                            itemTipTv = mContext.resources.getString(R.string.zekouquan)
                        }
                        else ->{
                            currency = i.currency
                            amount = getNoMoreThanTwoDigits(i.amount, "0.0#")
                            color = Color.parseColor("#f75f96")
                            tvItemTipBg = R.drawable.rectangle_so_f75f96_trbr3
                            imgItemTip = R.mipmap.red_jiao
                            btnTipBg = R.drawable.rectangle_so_f75f96_10
                            itemTipTv = mContext.resources.getString(R.string.edingquan)
                        }
                    }
                } else {
                    currency = mContext.resources.getString(R.string.day)
                    // Both language branches produce the same text.
                    amount = if (AppUtils.getSysTemLalanguage(mContext) == "en") {
                        i.couponGiveDays.toString()
                    } else {
                        i.couponGiveDays.toString()
                    }
                    color = Color.parseColor("#14ba6a")
                    // Among the day-count types, type 3 takes the red badge set and label, and
                    // every other type takes the green set; the accent color is the same for both.
                    if (i.couponType == 3) {
                        tvItemTipBg = R.drawable.rectangle_so_f75f96_trbr3
                        imgItemTip = R.mipmap.red_jiao
                        btnTipBg = R.drawable.rectangle_so_f75f96_10
                        itemTipTv = mContext.resources.getString(R.string.duihuanquan)
                    } else {
                        tvItemTipBg = R.drawable.rectangle_so_14ba6a_trbr3
                        imgItemTip = R.mipmap.greendip_jiao
                        btnTipBg = R.drawable.rectangle_so_14ba6a_10
                        itemTipTv = mContext.resources.getString(R.string.tiyuanquan)
                    }
                }
                // Any status other than 0 turns the color and badges grey, but keeps the label
                // text and amount chosen above.
                if (i.status != 0) {
                    color = Color.parseColor("#b8bcca")
                    tvItemTipBg = R.drawable.rectangle_so_b8bcca_trbr3
                    imgItemTip = com.cyvalia.user.R.mipmap.gray_jiao
                    btnTipBg = R.drawable.rectangle_so_b8bcca_13
                }
                hh.setTextColor(com.cyvalia.user.R.id.tvCouponItemCurrency, color).setText(com.cyvalia.user.R.id.tvCouponItemCurrency, currency)
                // The spanned text is used when present so its two styles survive; the text color
                // is applied in both cases.
                if(amountSp == null){
                    hh.setTextColor(com.cyvalia.user.R.id.tvCouponItemAmount, color).setText(com.cyvalia.user.R.id.tvCouponItemAmount, amount)
                }else{
                    hh.setTextColor(com.cyvalia.user.R.id.tvCouponItemAmount, color).setText(com.cyvalia.user.R.id.tvCouponItemAmount, amountSp)
                }

                hh.setBackgroundRes(com.cyvalia.user.R.id.tvCouponItemTip, tvItemTipBg).setText(com.cyvalia.user.R.id.tvCouponItemTip, itemTipTv)
                hh.setImageResource(com.cyvalia.user.R.id.ivCouponItemTip, imgItemTip)
                hh.setBackgroundRes(com.cyvalia.user.R.id.tvCouponItemBtn, btnTipBg)


                if (isChoiceTy) {//选择优惠券逻辑
                    // Choice mode hides the action button while keeping its space, removes the
                    // stamp, and shows the checkbox, whose selected state mirrors
                    // couponChoiceStatus.
                    hh.setVisible(com.cyvalia.user.R.id.tvCouponItemBtn, false).setGone(com.cyvalia.user.R.id.ivCouponItemShow, false).setGone(com.cyvalia.user.R.id.cbCouponItemChoice, true)
                    hh.getView<ImageView>(com.cyvalia.user.R.id.cbCouponItemChoice).isSelected = i.couponChoiceStatus
                    // Registers the checkbox as a child-click target; changing couponChoiceStatus
                    // is left to the adapter's child-click listener.
                    hh.addOnClickListener(com.cyvalia.user.R.id.cbCouponItemChoice)
                } else {//优惠券列表逻辑
                    // Only statuses 0, 1 and 9 are handled here; any other value leaves the button
                    // and stamp views as they were.
                    when (i.status) {
                        0 -> {//可用优惠券
                            hh.setVisible(com.cyvalia.user.R.id.tvCouponItemBtn, true).setGone(com.cyvalia.user.R.id.ivCouponItemShow, false).addOnClickListener(com.cyvalia.user.R.id.tvCouponItemBtn)
                        }
                        1 -> {//已用
                            hh.setVisible(com.cyvalia.user.R.id.tvCouponItemBtn, false).setGone(com.cyvalia.user.R.id.ivCouponItemShow, true).setImageResource(com.cyvalia.user.R.id.ivCouponItemShow, R.drawable.used)
                        }
                        9 -> {//过期
                            hh.setVisible(com.cyvalia.user.R.id.tvCouponItemBtn, false).setGone(com.cyvalia.user.R.id.ivCouponItemShow, true).setImageResource(com.cyvalia.user.R.id.ivCouponItemShow, R.drawable.expired)
                        }
                    }
                }
                // The four leading spaces separate the name from the tip label in the combined
                // text built below.
                var nameTxt = ""
                when (AppUtils.getSysTemLalanguage(mContext)) {
                    "en" -> {
                        nameTxt = "    " + i.couponNameEn
                    }
                    "ct" -> {
                        nameTxt = "    " + i.couponNameFt
                    }
                    else -> {
                        nameTxt = "    " + i.couponName
                    }
                }
                val sourceTxt = itemTipTv + nameTxt

                val sp = SpannableString(sourceTxt)
                // starStart is where the name begins, normally the label's length. The label from
                // 0 up to it gets style0, and the name with its leading spaces gets style1.
                val starStart = sourceTxt.indexOf(nameTxt)
                sp?.setSpan(TextAppearanceSpan(mContext, R.style.style0), 0, starStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                sp?.setSpan(TextAppearanceSpan(mContext, R.style.style1), starStart, sourceTxt.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                hh.setText(com.cyvalia.user.R.id.tvvCouponItemName, sp)
                var startDate =  i.startDate
                var endDate =  i.endDate
                // A missing start or end date shows a dash and skips the date-window check on the
                // button.
                if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty()) {
                    //判断没有有效期 显示-
                    hh.setText(com.cyvalia.user.R.id.tvCouponItemStarEnd, "  -  ")
                } else {
                    var gmtTimeMillis = System.currentTimeMillis()
                    // The end is pushed 23 h 59 min 59 s (86,399,000 ms) past the parsed end date,
                    // so the window covers that whole day when the parse yields midnight. Outside
                    // the window the button is hidden, overriding what the status branch set.
                    if (gmtTimeMillis < startDate.toDateLong() || gmtTimeMillis > (endDate.toDateLong() + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000)) {
                        hh.setVisible(com.cyvalia.user.R.id.tvCouponItemBtn, false)
                    }
                    // Only the part before the first space is kept, so "yyyy-MM-dd HH:mm:ss"
                    // becomes "yyyy-MM-dd" and matches the parse pattern below.
                    if (startDate.contains(" ")) {
                        val startIndex = startDate.indexOf(" ")
                        startDate = startDate.substring(0, startIndex)
                    }
                    if (endDate.contains(" ")) {
                        val startIndex = endDate.indexOf(" ")
                        endDate = endDate.substring(0, startIndex)
                    }
                    // Each date is parsed as yyyy-MM-dd and shown as yyyy.MM.dd, with the two
                    // joined by " - ".
                    hh.setText(com.cyvalia.user.R.id.tvCouponItemStarEnd, (toDate(startDate, "yyyy-MM-dd")?.time?.let { toDateString(it, "yyyy.MM.dd") }) +  " - " + (toDate(endDate, "yyyy-MM-dd")?.time?.let { toDateString(it, "yyyy.MM.dd") }))
                }


                // The Cn instructions alone decide whether the explain row appears, even when the
                // English or "ct" text is the one displayed.
                val tvExplain =  i.instructionsCn
                if (tvExplain.isEmpty()) {
                    hh.setGone(com.cyvalia.user.R.id.tvCouponItemExplain, false)
                } else {
                    val exlpain = hh.getView<TextView>(com.cyvalia.user.R.id.tvCouponItemExplain)
                    val exlpainDetail = hh.getView<TextView>(com.cyvalia.user.R.id.tvCouponItemExplainDetail)
                    hh.setGone(com.cyvalia.user.R.id.tvCouponItemExplain, true)
                    // Taps go to the adapter's child-click listener; this method only reads
                    // isOpened.
                    hh.addOnClickListener(com.cyvalia.user.R.id.tvCouponItemExplain)
                    val  txt = when (AppUtils.getSysTemLalanguage(mContext)) {
                        "en" -> {
                            i.instructionsEn
                        }
                        "ct" -> {
                            i.instructionsFt
                        }
                        else -> {
                            i.instructionsCn
                        }
                    }
                    exlpainDetail.text = txt
                    // When isOpened is true, the detail text is shown with the coupon_close icon
                    // on the right. When it is false, the detail is removed from the layout and
                    // coupon_open is set instead.
                    if (i.isOpened) {
                        exlpainDetail.visibility = View.VISIBLE
                        exlpain.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.mipmap.coupon_close), null)
                    } else {
                        exlpainDetail.visibility = View.GONE
                        exlpain.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.mipmap.coupon_open), null)
                    }
                }
            }
        }
    }


}
