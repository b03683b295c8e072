/*
 * Non-cancelable dialog that lists the user's coupons and sends each one to its use screen or to
 * the coupon list. Tapping a child view of a row records that coupon in itemIndex, acts on the
 * tapped view and then dismisses; only the close icon dismisses without acting. When isCloseType
 * is set, both actions can also end the host activity (the list route by finishing it directly,
 * the use path by passing the flag to intoUsed). signCoupon is a separate call that posts the IDs
 * of every listed coupon to the server and only surfaces errors.
 */
package com.cyvalia.common.dialog

import android.annotation.SuppressLint
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.coupon.MyCouponOutList
import com.cyvalia.common.R
import com.cyvalia.common.adapter.CouponDialogAdapter
import com.cyvalia.common.constant.startCouponActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.util.intoUsed
import com.cyvalia.common.util.StringTUtils

import kotlinx.android.synthetic.main.dialog_coupon_list.*

/**
 * Describe : 优惠券弹框
 */
@SuppressLint("CustomDialog")
class CouponDialog(private val context: AppCompatActivity,val list:List<MyCouponOutList>,val isCloseType:Boolean = false) : BasisDialog(context),View.OnClickListener {
    var adapter = CouponDialogAdapter(R.layout.item_coupondialog)
    var itemIndex:MyCouponOutList? = null

    init {
        setContentView(R.layout.dialog_coupon_list)
        // Back press and outside taps are both ignored, so the close icon or a row action is the
        // only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawableResource(R.color.color_transparent)

        ivCouponDialogClose.setOnClickListener(this)

        initData()
    }

    private fun initData(){
        rvCouponDialogList.layoutManager = LinearLayoutManager(context)
        rvCouponDialogList.adapter = adapter
        adapter.setNewData(list)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val dialogCouponList = adapter.data[position] as MyCouponOutList? ?: return@setOnItemChildClickListener
            itemIndex = dialogCouponList
            when(view.id) {
                R.id.tvCouponDialogToUse -> {
                    intoUsed(context,itemIndex!!,isCloseType)
                }
                R.id.tvCouponDialogCoupon -> {
                    // Opens the route returned for this activity; with isCloseType the host
                    // activity is finished right after.
                    ARouter.getInstance().build(startCouponActivity(context)).navigation()
                    if(isCloseType){
                        context.finish()
                    }
                }
            }
            // Runs after any child click of a row, including views with no branch above.
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivCouponDialogClose -> dismiss()
        }
    }

    // Exposes the constructor activity so the request callbacks can show their messages against
    // it.
    fun getContext_2():AppCompatActivity{
        return context
    }
    /**
     * 上报弹框中优惠券的id列表
     */
    fun signCoupon(){
        // The local list shadows the property, so the loop reads this.list; an empty coupon list
        // still sends a request with an empty couponIdList.
        val list = ArrayList<Long>()
        for (out in this.list){
            list.add(out.myCouponId)
        }
        createRequest(context)
            .addParameter("couponIdList", list)
            .startRequest(lelConsts.SIGNCOUPONISUSED, "", object : lelCommonRequestCallback<String>() {
                override fun onRequsetResultUI() {
                }

                override fun onError(msg: String?) {
                    StringTUtils.requestBackLogShow(getContext_2(), msg)
                }

                override fun onFailures(e: Exception?) {
                    // Failures without a server message are shown as a fixed timeout text.
                    StringTUtils.requestBackLogShow(getContext_2(), "请求超时")
                }

                override fun onSuccess(t: String?) {

                }
            })
    }
}
