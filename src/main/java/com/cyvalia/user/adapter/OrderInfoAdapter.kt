/*
 * Binds order rows in a list: each row shows the product picture, names, prices, coloured label
 * tags and a status text, and statuses 1, 9 and 10 also show an action area with two buttons.
 * Status 1 starts a one-second countdown toward 30 minutes after the order's createDate. Countdown
 * timers are kept in countDownCounters, keyed by adapter position and shared by convert,
 * calDealTime and the two public cancel methods, so a rebound row first cancels the timer stored
 * for its position. Timers run until cancelled or finished, and cancelAllTimers is the way to stop
 * every stored one. When a countdown finishes, the row's data is switched to status 2 and its
 * action area is hidden.
 */
package com.cyvalia.user.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.order.OrderInfo
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.TimeUtils
import com.cyvalia.user.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.text.ParseException

/**
 * 订单列表
 */
class OrderInfoAdapter(layoutResId: Int) :
    BaseQuickAdapter<OrderInfo, BaseViewHolder>(layoutResId) {
    //标签
    private val tips = ArrayList<String>()
    //按列表位置保存的倒计时
    private val countDownCounters = SparseArray<CountDownTimer>()
    /**
     * Scratch holder for the timer looked up for the row being bound; nothing else reads it after
     * convert.
     */
    private var countDownTimer: CountDownTimer? = null
    override fun convert(helper: BaseViewHolder, item: OrderInfo?) {
        // The holder is never recycled, so the helper and tvTimeLess captured by a running timer
        // are not handed to another order's row.
        helper.setIsRecyclable(false)
        //停止正在运行的计时器
        countDownTimer = countDownCounters.get(helper.adapterPosition)
        if (countDownTimer != null && countDownTimer != null) {
            countDownTimer!!.cancel()
        }

        // tips is one list shared by all rows, so it is emptied before this row's labels are added
        // and passed to the tag adapter.
        tips.clear()
        val tvOrderImg = helper.getView<ImageView>(R.id.tvOrderImg)
        val tvStatuTip = helper.getView<TextView>(R.id.tvStatuTip)
        val tagFlowLayout = helper.getView<TagFlowLayout>(R.id.keyWordTips)
        val tvSkuName = helper.getView<TextView>(R.id.tvSkuName)
        val tvPayInto = helper.getView<TextView>(R.id.tvPayInto)
        val tvCancelOrder = helper.getView<TextView>(R.id.tvCancelOrder)
        // The SKU line is hidden when the name is null or empty. For category 1 it is prefixed
        // with the paper string (bookType 2) or the electronic string (bookType 1); any other
        // bookType in category 1 leaves the text unchanged.
        if (TextUtils.isEmpty(item?.productSkuName)) {
            tvSkuName.visibility = View.GONE
        } else {
            tvSkuName.visibility = View.VISIBLE
            if (item?.categoryId != 1) {
                // Trimming with it <= ' ' strips leading and trailing spaces and control
                // characters, the same as Java's String.trim.
                tvSkuName.text = item?.productSkuName.toString().trim { it <= ' ' }
            } else if (item?.bookType == 2) {
                tvSkuName.text =
                    "${mContext.getString(com.cyvalia.common.R.string.order_list_book_paper)}，${item?.productSkuName.toString().trim { it <= ' ' }}"
            } else if (item?.bookType == 1) {
                tvSkuName.text =
                    "${mContext.getString(com.cyvalia.common.R.string.order_list_book_electronic)}，${item?.productSkuName.toString().trim { it <= ' ' }}"
            }
        }


        Glide.with(mContext).asBitmap()
            .load(item?.productPicture)
            .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
            .fitCenter()
            .into(tvOrderImg)

        // With no currency, three spaces stand in for it, so a price of 12.5 shows as four spaces
        // then "12.5"; with "USD" it shows "USD 12.5".
        val str: String = if (TextUtils.isEmpty(item?.currency)) {
            "   "
        } else {
            item?.currency.toString()
        }
        helper.setText(
            R.id.tvOrderNum,
            mContext.getString(com.cyvalia.common.R.string.order_list_order_code) + "：" + item?.orderId
        )
            .setText(R.id.tvBookName, item?.productName)
            .setText(R.id.tvPrice, str + " " + item?.orderPrice + "")
            .setText(
                R.id.tvPayPriceCurrent,
                mContext.getString(com.cyvalia.common.R.string.sahngpindanjia) + str + " " + item?.currentPrice + ""
            )
            .setText(R.id.tvPriceInfo, "x" + item?.productNumber)
        // Tags are added in the same order as labelsDictList, so the tag position below indexes
        // the same list to find its colour.
        if (item?.labelsDictList != null) {
            for (bean in item?.labelsDictList!!) {
                tips.add(bean.itemvalue)
            }
        }

        // One white-text TextView is inflated per tag, and its rounded background is coloured by
        // setViewBack.
        tagFlowLayout.adapter = object : TagAdapter<String>(tips) {
            override fun getView(parent: FlowLayout, position: Int, s: String?): View? {
                val light: TextView =
                    mLayoutInflater.inflate(R.layout.text_item, tagFlowLayout, false) as TextView
                light.text = s
                light.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.white))
                // Colour must be non-null. Only the 7-character "#RRGGBB" form is
                // parsed, e.g. "#FF5722"; "#80FF5722", "red" or "" fall back to color_main.
                val colour = item?.labelsDictList?.get(position)?.colour
                // Only the first character is checked here; the length check below then requires
                // exactly seven characters.
                val str = colour!!.take(1)
                if (str == "#") {
                    val bean = item?.labelsDictList?.get(position)
                    if (bean?.colour!!.length == 7) {
                        setViewBack(
                            light, Color.parseColor(
                                item?.labelsDictList?.get(position)?.colour
                            )
                        )
                    } else {
                        setViewBack(light, mContext.resources.getColor(com.cyvalia.common.R.color.color_main))
                    }
                } else {
                    setViewBack(light, mContext.resources.getColor(com.cyvalia.common.R.color.color_main))
                }
                return light
            }
        }
        // The status is read from data at the holder's position rather than from item, and it
        // picks both the status text and the colour.
        setTypeColor(tvStatuTip, data[helper.adapterPosition].orderStatus)

        // Only statuses 10, 9 and 1 show rlNeedPay (setGone with true makes it visible); every
        // other status hides it.
        when (data[helper.adapterPosition].orderStatus) {
            10, 9, 1 -> {
                helper.setGone(R.id.rlNeedPay, true)
                val tvTimeLess = helper.getView<TextView>(R.id.tvTimeLess)
                when (data[helper.adapterPosition].orderStatus) {
                    // Status 9 sets the button texts but hides both buttons and the countdown.
                    9 -> {
                        tvTimeLess.visibility = View.GONE
                        tvPayInto.text = mContext.getString(com.cyvalia.common.R.string.order_list_notice_deliver)
                        tvCancelOrder.text = mContext.getString(com.cyvalia.common.R.string.order_list_cancel_order)
                        tvCancelOrder.visibility = View.GONE
                        tvPayInto.visibility = View.GONE
                    }
                    // Status 10 shows only tvPayInto, with the receipt-confirmation text.
                    10 -> {
                        tvTimeLess.visibility = View.GONE
                        tvPayInto.text = mContext.getString(com.cyvalia.common.R.string.order_list_receive_confirm)
                        tvCancelOrder.text = mContext.getString(com.cyvalia.common.R.string.order_list_logistic_info)
                        tvCancelOrder.visibility = View.GONE
                        tvPayInto.visibility = View.VISIBLE
                    }
                    1 -> {
                        tvTimeLess.visibility = View.VISIBLE
                        // The view id is replaced with the adapter position; onTick compares it
                        // with the holder's current position and only writes the text while they
                        // match.
                        tvTimeLess.id = helper.adapterPosition
                        tvPayInto.visibility = View.VISIBLE
                        tvCancelOrder.visibility = View.VISIBLE
                        if (item != null) {
                            calDealTime(countDownCounters, item, helper, tvTimeLess)
                        }
                    }
                }
                // Click listeners are registered for all three statuses, including when the
                // buttons are hidden.
                helper.addOnClickListener(R.id.tvPayInto)
                    .addOnClickListener(R.id.tvCancelOrder)
            }

            else -> helper.setGone(R.id.rlNeedPay, false)
        }

    }

    /**
     * 取消所有计时器
     */
    fun cancelAllTimers() {
        if (countDownCounters == null) {
            return
        }
        var cat: CountDownTimer?
        var i = 0
        val length = countDownCounters.size()
        // Walks every stored slot by index and cancels it. Entries stay in the array, so later
        // lookups still find the cancelled timers.
        while (i < length) {
            cat = countDownCounters.get(countDownCounters.keyAt(i))
            if (cat != null) {
                cat.cancel()
            }
            i++
        }
    }

    /**
     * 根据位置取消对应的的计时器
     */
    fun cancelTimersByPosition(position: Int) {
        if (countDownCounters == null) {
            return
        }
        // position is used as a slot index through keyAt, not as a key. For example, with timers
        // stored for positions 3 and 7, passing 1 cancels the timer for position 7.
        if (position < countDownCounters.size()) {
            val cat = countDownCounters[countDownCounters.keyAt(position)]
            cat?.cancel()
        }
    }

    /**
     * The hard-coded default text and red colour are set first and then overridden per status.
     * Statuses outside 1 to 11 keep both defaults, and statuses 1, 4, 6, 8, 9, 10 and 11 change
     * only the text, so they stay red.
     */
    private fun setTypeColor(tvOrderStatu: TextView, type: Int) {
        tvOrderStatu.text = "待支付"
        tvOrderStatu.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.bg_red))
        when (type) {
            1 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_wait)
            2 -> {
                tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_cancel)
                tvOrderStatu.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_main))
            }
            3 -> {
                tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_close)
                tvOrderStatu.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_text_m3))
            }
            4 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_uncreate)
            5 -> {
                tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_end)
                tvOrderStatu.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_main))
            }
            6 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_unconfirm)
            7 -> {
                tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_expire)
                tvOrderStatu.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_text_m3))
            }
            8 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_uikuan)
            9 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_unsend)
            10 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_deliver)
            11 -> tvOrderStatu.text = mContext.getString(com.cyvalia.common.R.string.order_list_type_receive_confirm)
        }
    }

    private fun calDealTime(
        countDownCounters: SparseArray<CountDownTimer>,
        item: OrderInfo,
        helper: BaseViewHolder,
        tvTimeLess: TextView
    ) {
        //如果已经存在倒计时，则关闭
        if (countDownCounters[helper.adapterPosition] != null) {
            val cat: CountDownTimer? = countDownCounters[helper.adapterPosition]
            if (cat != null) {
                cat.cancel()
            }
        }
        var temp: Long
        try {
            // The remaining time is 30 minutes in ms minus TimeUtils.getTimeDiff of createDate. If
            // that difference is 720000 (12 minutes), temp is 1080000 and the timer ticks every
            // second for 18 minutes. If temp is 0 or less, no timer starts and tvTimeLess keeps
            // its current text.
            temp = 30 * 60 * 1000L - TimeUtils.getTimeDiff(item.createDate)
            if (temp > 0) {
                val countDownTimer: CountDownTimer =
                    object : CountDownTimer(temp, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            try {
                                val gapTime: String? =
                                    AppUtils.getGapTime(30 * 60 * 1000L - TimeUtils.getTimeDiff(item.createDate))
                                if (helper.adapterPosition == tvTimeLess.id) {
                                    tvTimeLess.text =
                                        gapTime + mContext.getString(com.cyvalia.common.R.string.order_list_count_down_suffix)
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFinish() {
                            if (data.size == 0) {
                                return
                            }
                            // A holder without a position (-1) is skipped too.
                            if (helper.adapterPosition < 0 || helper.adapterPosition > data.size - 1) {
                                return
                            }
                            // Only the backing data and this holder's views are changed; no notify
                            // call is made, so other rows are not rebound.
                            data[helper.adapterPosition].orderStatus = 2
                            helper.setText(
                                R.id.tvStatuTip,
                                mContext.getString(com.cyvalia.common.R.string.order_list_count_down_order_close)
                            )
                            helper.setTextColor(
                                R.id.tvStatuTip,
                                mContext.resources.getColor(com.cyvalia.common.R.color.color_text_m3)
                            )
                            helper.setGone(R.id.rlNeedPay, false)
                        }
                    }.start()
                // The timer is stored under the holder's position and replaces any earlier entry
                // with that key.
                countDownCounters.put(helper.adapterPosition, countDownTimer)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a solid rectangle with a 2-pixel corner radius filled with colour i. The gradient
     * type has no visible effect because setColor gives a single colour, and tv must not be null.
     */
    fun setViewBack(tv: TextView?, i: Int) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        drawable.cornerRadius = 2f
        drawable.setColor(i)
        tv!!.background = drawable
    }


}
