/*
 * Lists orders in a RecyclerView with pull-to-refresh and paged load-more, filtered by the status
 * passed in the fragment arguments. getOrdersList fetches one page and either replaces the adapter
 * data (page 1) or appends to it, keeping the last loaded page in pageNum. Row buttons act by each
 * order's orderStatus: opening the payment page, asking to cancel through a dialog, confirming, or
 * opening the detail screen. cancelOrder sends the cancel or confirm request, then drops the row
 * or reloads page 1.
 */
package com.cyvalia.lenapp.fargment

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.order.OrderBean
import com.cyvalia.api.entity.order.OrderInfo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startPayDetailActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.lenapp.R
import com.cyvalia.user.adapter.OrderInfoAdapter

import java.io.Serializable

class MyOrderFragment : BaseFragment() {


    /**
     * 订单状态筛选，-1 为全部
     */
    private var typeStyle = -1
    /**
     * Last page loaded successfully. Load-more asks for pageNum + 1, and pageNum only advances in
     * onSuccess, so a failed load retries the same page.
     */
    private var pageNum = 1

    override fun onBindLayout(): Int {
        return R.layout.fragment_orders
    }

    override fun initView(view: View?) {
        // The !! throws if the fragment was created without arguments.
        typeStyle = arguments?.getInt("MyOrdersFragmentData")!!

        setAdapter()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srfMyOrdersList).setOnRefreshListener {  getOrdersList(1) }
        adapter?.setOnLoadMoreListener({getOrdersList(pageNum + 1)})
    }

    override fun initData() {
        // Shows the spinner for the first load; onRequsetResultUI turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srfMyOrdersList).isRefreshing = true
        getOrdersList(1)
    }

    /**
     * 获取订单列表
     */
    fun getOrdersList(pageNumber: Int){
        showLoading()
        // With typeStyle -1, productOrderStatus is sent as null instead of a status value.
        lelCommonRequest.getInstance()
                .addParameters(
                        "consumerType",1,
                        "pageNum",pageNumber,
                        "productOrderStatus",if(typeStyle == -1) null else typeStyle
                )
                .startRequest(lelConsts.GET_MY_ORDER,"", object : lelCommonRequestCallback<OrderBean>(){
                    override fun onSuccess(data: OrderBean?) {
                        if(data == null){ return}
                        // pageNum is updated before the view check, so a page that arrives after
                        // the view is gone still counts as loaded.
                        pageNum = pageNumber
                        // No view once the user has left the list.
                        view ?: return

                        // Only an empty first page shows the no-data layout; an empty later page
                        // keeps the list visible.
                        if(pageNumber == 1 && data.pageOutput.data.size == 0){ //如果是空
                            requireView().findViewById<RecyclerView>(R.id.rvMyOrdersList).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.rlMyOrdersNoDataShow).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.rvMyOrdersList).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.rlMyOrdersNoDataShow).visibility = View.GONE
                        }

                        // Page 1 replaces the adapter data, as after a pull-to-refresh; later
                        // pages are appended.
                        if(pageNumber == 1){
                            adapter?.setNewData(data.pageOutput.data)
                        }else{
                            adapter?.addData(data.pageOutput.data)
                        }

                        // A page shorter than 10 items is taken as the last one. For example, 7
                        // rows calls loadMoreEnd and load-more stops, while exactly 10 calls
                        // loadMoreComplete and the next scroll asks for pageNum + 1.
                        if(data.pageOutput.data.size < 10){
                            adapter?.loadMoreEnd()
                        }else{
                            adapter?.loadMoreComplete()
                        }
                    }

                    // Neither failure path touches pageNum, so retrying load-more requests the
                    // same page again.
                    override fun onError(failReason: String?) {
                        adapter!!.loadMoreFail()
                        StringTUtils.requestBackLogShow(context, failReason)
                    }

                    override fun onFailures(e: Exception?) {
                        adapter?.loadMoreFail()
                        StringTUtils.requestBackLogShow(context, "请求超时")
                    }

                    override fun onRequsetResultUI() {
                        hideLoading()
                        // view? : the list may be closed by now.
                        view?.findViewById<SwipeRefreshLayout>(R.id.srfMyOrdersList)?.isRefreshing = false
                    }
                })
    }

    private var adapter: OrderInfoAdapter? = null

    private fun setAdapter(){
        adapter = OrderInfoAdapter(com.cyvalia.user.R.layout.order_item)
        requireView().findViewById<RecyclerView>(R.id.rvMyOrdersList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvMyOrdersList).adapter = adapter

        // The lambda's adapter parameter shadows the field. Child clicks on orders with a status
        // other than 1, 9 or 10 do nothing.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            var orderInfo = adapter.data[position] as OrderInfo
            when(orderInfo.orderStatus){
                1 ->{
                    if(view.id == com.cyvalia.user.R.id.tvPayInto){ //付款
                        // The payment URL is built from the encoded user token with spaces
                        // stripped, then "&" and the common parameters, placed after token= on
                        // HTMLWEB_BUSYINFO, followed by orderId.
                        var url = Des3Util.encode(ConfigApplication.getInstance().pUserToken)
                            .replace(" ", "") + "&" +
                                lelConsts.HtmlComParam(context)
                        var url0 = "${lelConsts.HTMLWEB_BUSYINFO}?token=${url}"
                        url0 = url0 + "&orderId=${orderInfo.orderId}"
                        ARouter.getInstance().build(startPayDetailActivity(mActivity))
                            .withString("url", url0)
                            .withString("FROM", "MyOrderListActivity")
                            .navigation()
                        SharedPrefStuUtils.getInstance(context).putBoolean("REGET_LIST", true)
                    }else if(view.id == com.cyvalia.user.R.id.tvCancelOrder){ //取消
                        showDialog(orderInfo, position)
                    }
                }
                9 ->{
                    if(view.id == com.cyvalia.user.R.id.tvCancelOrder) { //取消
                        showDialog(orderInfo, position)
                    }
                }
                // For status 10, tvPayInto confirms the order through cancelOrder with cancle
                // false, while tvCancelOrder opens the detail screen rather than cancelling.
                10 ->{
                    if(view.id == com.cyvalia.user.R.id.tvPayInto){
                        cancelOrder(orderInfo, position, false)
                    }else if(view.id == com.cyvalia.user.R.id.tvCancelOrder){
                        ARouter.getInstance().build("/len/OrderDetailLenActivity")
                            .withSerializable("orderInfo", adapter.data[position] as Serializable)
                            .navigation()
                    }
                }
                else ->{}
            }
        }

        // A tap anywhere else on a row opens the detail screen, with the OrderInfo passed as
        // Serializable.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            ARouter.getInstance().build("/len/OrderDetailLenActivity")
                .withSerializable("orderInfo", adapter.data[position] as Serializable)
                .navigation()
        }
    }

    /**
     * 展示弹窗
     */
    private fun showDialog(orderInfo: OrderInfo, index: Int){

        // Cancels only when the callback's flag is true; the dialog is dismissed in both cases.
        var mDialog = CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.user.R.string.order_list_dialog_content)){ dialog: Dialog, b: Boolean ->
            if(b) { cancelOrder(orderInfo, index) }
            dialog.dismiss()
        }
        mDialog.setNegativeButton(getString(com.cyvalia.user.R.string.order_list_dialog_neg))
        mDialog.setPositiveButton(getString(com.cyvalia.user.R.string.order_list_dialog_pos))
        mDialog.show()
    }

    /**
     * 取消或确认订单
     */
    private fun cancelOrder(orderInfo: OrderInfo, index: Int, cancle: Boolean = true){
        showLoading()
        // cancle picks the endpoint: true, the default used by the dialog, calls CANCEL_MY_ORDER,
        // and false calls SURE_MY_ORDER.
        lelCommonRequest.getInstance()
            .addParameter("orderId", orderInfo.orderId)
            .startRequest(if(cancle) lelConsts.CANCEL_MY_ORDER else lelConsts.SURE_MY_ORDER,"", object : lelCommonRequestCallback<String>(){
                override fun onSuccess(data: String?) {
                    // A cancel removes only the row at index, the position captured at click time,
                    // without refetching. A confirm reloads from page 1 so the list shows the new
                    // state.
                    if(cancle){
                        adapter?.data?.removeAt(index)
                        adapter?.notifyDataSetChanged()
                    }else{
                        getOrdersList(1)
                    }
                }

                override fun onError(failReason: String?) {
                    StringTUtils.requestBackLogShow(context, failReason)
                }

                override fun onFailures(e: Exception?) {
                    StringTUtils.requestBackLogShow(context, "请求超时")
                }

                override fun onRequsetResultUI() {
                    hideLoading()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the adapter's timers along with the fragment, so they do not keep running after it
        // is destroyed.
        adapter?.cancelAllTimers()
    }
}
