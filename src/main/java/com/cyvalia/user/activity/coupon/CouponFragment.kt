/*
 * Shows one page of the user's coupons in a pull-to-refresh list, filtered by a status value
 * passed in through the fragment arguments. initView reads that status, builds the adapter, then
 * fetches the list, and a pull to refresh fetches again. Each fetch sends the status to the coupon
 * list request and either fills the adapter or shows the no-data hint. The result callback then
 * hides the loading view and stops the refresh spinner. Item buttons either hand the coupon to
 * intoUsed or toggle its usage-notes row.
 */
package com.cyvalia.user.activity.coupon

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvalia.api.entity.coupon.MyCouponOutList
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.intoUsed
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.user.R
import com.cyvalia.user.adapter.CouponAdapter

/**
* @description 优惠券子页面
*/
class CouponFragment : BaseFragment() {
    /**
     * typeStyle为页面getCouponList类型，默认-1
     */
    private  var typeStyle=-1

    override fun onBindLayout(): Int =R.layout.fragment_coupon

    private  var adapter : CouponAdapter?=null

    override fun initView(view: View?) {
        // The arguments must be set, since !! throws on null. A missing key yields 0 rather than
        // the field's -1 default.
        typeStyle = arguments?.getInt("CouponChildFragmentData",0)!!
        // The adapter must exist before the first fetch, because the request callbacks write into
        // it through adapter?.
        setAdapter()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srfCouponChildList).setOnRefreshListener { getCouponList() }
        getCouponList()
    }

    override fun initData() {}

    /**
     * 根据页面类型获取优惠券列表
     */
    fun getCouponList(){
        showLoading()
        // Only a typeStyle of -1 is sent as a null status. Any other value, such as 0 from a
        // missing argument, is sent unchanged.
        lelCommonRequest.getInstance()
            .addParameter("status",if(typeStyle== -1) null else typeStyle)
            .startRequest(lelConsts.GETCOUPONLIST,"apiMyCouponOutList",object : lelCommonRequestCallback<List<MyCouponOutList>>(){
                override fun onSuccess(t: List<MyCouponOutList>?) {
                    //返回为null或者数据长度为0时，显示无数据提示
                    if (t.isNullOrEmpty()) {
                        // The empty-data hint is shown and items already in the adapter are
                        // cleared.
                        view?.findViewById<TextView>(R.id.tvCouponChildNoData)?.visibility= View.VISIBLE
                        adapter?.setNewData(t)
                    } else {
                        view?.findViewById<TextView>(R.id.tvCouponChildNoData)?.visibility=View.GONE
                        adapter?.setNewData(t)
                    }
                }

                // Every exception is reported with the same fixed timeout message, whatever its
                // cause.
                override fun onFailures(e: Exception?) {context?.let { StringTUtils.requestBackLogShow(it,"请求超时") }}

                override fun onError(msg: String?) {context?.let { StringTUtils.requestBackLogShow(it,msg) }}

                // Hides the loading view opened by showLoading at the start of getCouponList and
                // stops the pull-to-refresh spinner if it is running.
                override fun onRequsetResultUI() {
                    hideLoading()
                    //请求结束时关闭当前页面的刷新控件
                    view?.findViewById<SwipeRefreshLayout>(R.id.srfCouponChildList)?.let {
                        it.isRefreshing=false
                    }
                }
            })
    }

    /**
     * @method setAdapter
     * @description 设置适配器
     */
    private fun setAdapter(){
        adapter=CouponAdapter(R.layout.coupon_item)
        requireView().findViewById<RecyclerView>(R.id.rvCouponChildList).layoutManager=LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rvCouponChildList).adapter=adapter
        adapter?.setOnItemChildClickListener { _, view, position ->
            adapter?.data?.let {

                // List entries are treated as nullable here, so a click on a null entry does
                // nothing.
                it[position]?.let{

                    when(view.id){
                        //立即使用按钮
                        R.id.tvCouponItemBtn->{
                            (mActivity as AppCompatActivity).intoUsed(it)
                        }
                        //点击查看使用说明
                        R.id.tvCouponItemExplain->{
                            // Flipping isOpened and writing the item back at the same position
                            // lets the adapter redraw that row so its usage notes expand or
                            // collapse.
                            it.isOpened=!it.isOpened
                            adapter?.setData(position,it)
                        }
                        else->{}
                    }
                }
            }
        }
    }

}
