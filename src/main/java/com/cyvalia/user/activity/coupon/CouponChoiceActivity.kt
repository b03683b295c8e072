/*
 * Lets the user pick a coupon for an order and returns its id to the caller. The CouponData passed
 * under "CouponChoiceData" supplies the request parameters, and the server list is shown in a
 * CouponAdapter, with entries flagged isChecked == 1 starting out chosen. Tapping an item's choice
 * box either clears that entry or chooses it after clearing every other chosen entry, and item
 * tracks the last tapped entry. Confirm returns item's id under "couponChoiceBackData", or an
 * empty string when nothing is chosen.
 */
package com.cyvalia.user.activity.coupon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvalia.api.entity.coupon.CouponData
import com.cyvalia.api.entity.coupon.MyCouponOutList
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.user.R
import com.cyvalia.user.adapter.CouponAdapter

/**
 *  Desc:优惠券选择界面
 */
open class CouponChoiceActivity : BaseActivity() , View.OnClickListener  {

    private var adapter: CouponAdapter? = null

    /**
     * This holds the coupon whose choice box was last tapped, or the one preselected by the server.
     * Confirm returns its id only while its couponChoiceStatus is still true.
     */
    private var item: MyCouponOutList? = null

    /**
     * Stays null if the intent lacks the extra; initView then returns before any request is made.
     */
    private var couponData: CouponData? = null

    override fun onBindLayout(): Int = R.layout.activity_coupon_choice

    override fun initView() {
        //初始化适配器
        setAdapter()
        setListener()
        //获取传过来参数
        val intent = intent.getParcelableExtra<CouponData>("CouponChoiceData") ?: return
        couponData = intent
        //获取优惠券数据
        getCouponChoiceList()
    }

    override fun initData() {

    }

    private fun setAdapter() {
        adapter = CouponAdapter(R.layout.coupon_item, true)
        findViewById<RecyclerView>(R.id.rvCouponChoList).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.rvCouponChoList).adapter = adapter
        // Child clicks are dispatched by the clicked view's id, and changed rows are pushed back
        // with setData so they redraw.
        adapter?.setOnItemChildClickListener { _, view, position ->
            val data = adapter?.data?.get(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.cbCouponItemChoice -> {
                    // item is replaced before the toggle, so tapping a box that is already chosen
                    // leaves item pointing at it with status false.
                    item = data
                    //如果是选中状态则取消掉
                    if (item!!.couponChoiceStatus) {
                        item!!.couponChoiceStatus = false
                    } else {
                        //取消上个优惠券的选中状态
                        adapter?.data?.forEachIndexed { index, countMap ->
                            if (countMap.couponChoiceStatus) {
                                // Clears the previous choice; for example, with entry 0 chosen and
                                // entry 3 tapped, entry 0 is reset and redrawn, then entry 3 is
                                // marked below.
                                countMap.couponChoiceStatus = false
                                adapter!!.setData(index, countMap)
                            }
                        }
                        //选中当前这条数据
                        item!!.couponChoiceStatus = true
                    }
                    // Redraws the tapped row after either branch.
                    adapter!!.setData(position, item!!)
                }
                R.id.tvCouponItemExplain -> {
                    // The explain toggle only flips isOpened and leaves the choice untouched.
                    data.isOpened = !data.isOpened
                    adapter?.setData(position, data)
                }
            }
        }
    }

    /**
     * 获取优惠券列表
     */
    fun getCouponChoiceList() {
        showLoading()
        // Sends the three ids from couponData to GETCOUPONCHOICELIST; the same couponData is
        // reused on every pull-to-refresh.
        createRequest(this)
            .addParameters("myCouponId", couponData?.myCouponId,
                "orderId", couponData?.orderId,
                "productSkuId", couponData?.productSkuId)
            .startRequest(lelConsts.GETCOUPONCHOICELIST,
                "apiMyCouponOuts",
                object : lelCommonRequestCallback<List<MyCouponOutList>>() {
                    override fun onSuccess(t: List<MyCouponOutList>?) {
                        when {
                            t.isNullOrEmpty() -> {
                                findViewById<TextView>(R.id.tvCouponChoNoData).visibility = View.VISIBLE
                                // An empty or null result is still passed to the adapter, so rows
                                // from an earlier load are replaced.
                                adapter?.setNewData(t)
                            }
                            else -> {
                                findViewById<TextView>(R.id.tvCouponChoNoData).visibility = View.GONE
                                t.forEach {
                                    // The server's isChecked flag becomes the local choice; if
                                    // several entries have isChecked == 1, all are marked and item
                                    // ends up as the last of them.
                                    if (it.isChecked == 1) {
                                        it.couponChoiceStatus = true
                                        item = it
                                    } else {
                                        it.couponChoiceStatus = false
                                    }
                                }
                                adapter?.setNewData(t)
                            }
                        }
                    }
                    override fun onError(msg: String?) {
                        StringTUtils.requestBackLogShow(getContext(), msg)
                    }

                    override fun onFailures(e: Exception?) {
                        StringTUtils.requestBackLogShow(getContext(), "请求超时")
                    }

                    // Clears both the loading view and the pull-to-refresh spinner once the
                    // request has finished.
                    override fun onRequsetResultUI() {
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.srfCouponChoList)?.isRefreshing = false
                    }
                })
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.ivCouponChoBack).setOnClickListener(this)
        findViewById<TextView>(R.id.ivCouponChoConfirm).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.srfCouponChoList).setOnRefreshListener { getCouponChoiceList() }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivCouponChoBack -> { finish() }
            R.id.ivCouponChoConfirm -> {
                val intent = Intent()
                if (item != null){
                    // Example: a chosen item with myCouponId 12 returns "12", while an item that
                    // was tapped off returns "".
                    intent.putExtra("couponChoiceBackData", if (item!!.couponChoiceStatus) item?.myCouponId.toString() else "")
                } else {
                    intent.putExtra("couponChoiceBackData", "")
                }
                // RESULT_OK is set even when no coupon is chosen, so the caller must treat an
                // empty string as no coupon.
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
