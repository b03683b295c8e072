/*
 * Shows a paged list of orders filtered by an order status taken from the fragment arguments, and
 * lets the user pay, cancel, confirm or open an order. initView reads the status, builds the
 * adapter and listeners, then loads page 1 with the refresh spinner already showing.
 * Pull-to-refresh reloads page 1, and load-more asks for pageNum + 1. getOrdersList replaces the
 * adapter's rows for page 1 and appends them for later pages, and pageNum moves only on a
 * successful response. Row buttons act according to orderStatus; cancelOrder either removes the
 * row locally or reloads page 1.
 */
package com.cyvalia.user.activity.order

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.order.OrderBean
import com.cyvalia.api.entity.order.OrderInfo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startOrderDetailActivity
import com.cyvalia.common.constant.startPayDetailActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.user.R
import com.cyvalia.user.adapter.OrderInfoAdapter
import java.io.Serializable

class MyOrdersFragment : BaseFragment() {

    // 界面到达样式
    private var typeStyle = -1

    private var parentActivity: MyOrderListsActivity? = null
    /**
     * Last page that loaded successfully; it starts at 1 and is written by the refresh listener
     * and by getOrdersList's success callback.
     */
    private var pageNum = 1
    // 适配器
    private var adapter: OrderInfoAdapter? = null

    override fun onBindLayout(): Int {
        return R.layout.myorders_fragment
    }

    override fun initView(view: View) {
        // 获取父Activity传递过来的参数
        typeStyle = arguments?.getInt("MyOrdersFragmentData") !!
        // The `as T?` cast throws if the host is a non-null activity of another type.
        parentActivity = activity as MyOrderListsActivity?
        // 设置适配器
        setAdapter()
        // Must follow setAdapter; otherwise adapter is still null and the load-more listener is
        // never attached.
        setListener()
        // The spinner is turned on before the first request; onRequsetResultUI turns it off.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.srfMyOrdersList).isRefreshing = true
        getOrdersList(1)

    }

    private fun setListener() {
        // 设置刷新
        view!!.findViewById<SwipeRefreshLayout>(R.id.srfMyOrdersList).setOnRefreshListener {
            // Resetting here means that if the refresh fails, the next load-more still asks for
            // page 2.
            pageNum = 1
            getOrdersList(1)
        }
        adapter?.setOnLoadMoreListener(
            {
                // Asks for the page after the last one loaded, so the first load-more asks for page 2 once page 1 is showing.
                getOrdersList(pageNum + 1)
            }
        )
    }

    /**
     * 获取我的订单列表
     */
    fun getOrdersList(pageNum: Int) {
        // Paired with hideLoading in onRequsetResultUI.
        showLoading()
        // productOrderStatus is sent as null while typeStyle keeps its default of -1, and as the
        // given status otherwise.
        lelCommonRequest.getInstance()
            .addParameters("consumerType", 1, "pageNum", pageNum, "productOrderStatus", if (typeStyle == -1) null else typeStyle)
            .startRequest(
                lelConsts.GET_MY_ORDER, "", object : lelCommonRequestCallback<OrderBean>() {
                    override fun onSuccess(result: OrderBean?) {
                        // A null result returns early, so pageNum stays put and the adapter's
                        // load-more state is left unchanged.
                        result ?: return
                        // The counter moves only when a page arrives.
                        this@MyOrdersFragment.pageNum = pageNum
                        // No view once the user has left the list.
                        view ?: return
                        // The empty view appears only when page 1 has no rows; an empty later page
                        // leaves the existing list on screen.
                        if (pageNum == 1 && result.pageOutput.data.size == 0) {
                            view!!.findViewById<RecyclerView>(R.id.rvMyOrdersList).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.rlMyOrdersNoDataShow).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<RecyclerView>(R.id.rvMyOrdersList).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.rlMyOrdersNoDataShow).visibility = View.GONE
                        }
                        // Page 1, whether from the first load, a refresh or a reload after
                        // confirming, replaces all rows; any other page is appended.
                        if (pageNum == 1) {
                            adapter?.setNewData(result.pageOutput.data)
                        } else {
                            adapter?.addData(result.pageOutput.data)
                        }
                        // A page with fewer than 10 rows stops further load-more. For example, 7
                        // rows on page 3 ends paging. Exactly 10 rows allows another request; if
                        // that returns 0 rows, it ends paging then.
                        if (result.pageOutput.data.size < 10) {
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreComplete()
                        }

                    }

                    override fun onFailures(errorMessage: Exception?) {
                        // Marking the load as failed lets the adapter offer load-more again.
                        adapter?.loadMoreFail()
                        StringTUtils.requestBackLogShow(context, "请求超时")
                    }

                    override fun onError(errorMsg: String?) {
                        adapter!!.loadMoreFail()
                        StringTUtils.requestBackLogShow(context, errorMsg)
                    }

                    override fun onRequsetResultUI() {
                        hideLoading()
                        // view? : the list may be closed by now.
                        view?.findViewById<SwipeRefreshLayout>(R.id.srfMyOrdersList)?.isRefreshing = false
                    }
                }
            )
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {

        // Built before any data arrives; rows come only from getOrdersList.
        adapter = OrderInfoAdapter(
            R.layout.order_item
        )
        view!!.findViewById<RecyclerView>(R.id.rvMyOrdersList).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvMyOrdersList).adapter = adapter

        // 设置适配器监听
        adapter !!.setOnItemChildClickListener { adapter, view, position ->
            val orderInfo = adapter.data[position] as OrderInfo
            // Child buttons act only for statuses 1, 9 and 10; for any other status, taps on them
            // do nothing.
            when (orderInfo.orderStatus) {
                1 -> {
                    when (view.id) {
                        R.id.tvPayInto -> {     // 跳转到支付详情界面
                            // The encoded token has its spaces removed before it goes into the
                            // query string, followed by the shared web parameters and the orderId.
                            val token = Des3Util.encode(ConfigApplication.getInstance().pUserToken)
                            val url = lelConsts.HTMLWEB_BUSYINFO + "?token=" + token.replace(" ", "") + "&" + lelConsts.HtmlComParam(context) + "&orderId=" + orderInfo.orderId
                            ARouter.getInstance().build(startPayDetailActivity(mActivity)).withString(
                                "url", url
                            ).withString(
                                "FROM", "MyOrderListActivity"
                            ).navigation()
                            // Sets REGET_LIST in shared preferences when the user leaves for the
                            // payment page.
                            SharedPrefStuUtils.getInstance(context).putBoolean("REGET_LIST", true)
                        }
                        // The dialog asks for confirmation; cancelOrder runs only if the user
                        // confirms.
                        R.id.tvCancelOrder -> {     // 取消订单
                            // 弹出取消订单提示框
                            showDialog(orderInfo, position)
                        }
                    }
                }
                9 -> {
                    when (view.id) {
                        R.id.tvCancelOrder -> {     // 取消订单
                            // 弹出取消订单提示框
                            showDialog(orderInfo, position)
                        }
                    }
                }
                10 -> {
                    when (view.id) {
                        R.id.tvPayInto -> {     // 确认订单
                            // cancel = false selects the confirm endpoint, and on success the list
                            // reloads from page 1.
                            cancelOrder(orderInfo, position, cancel = false)
                        }
                        R.id.tvCancelOrder -> {     // 查看详情
                            // Sends the row as a Serializable; the cast throws if the row isn't
                            // one.
                            ARouter.getInstance().build(startOrderDetailActivity(mActivity)).withSerializable("orderInfo", adapter.data[position] as Serializable).navigation()
                        }
                    }
                }
            }
        }

        // A tap anywhere else on a row opens the detail page, whatever the order's status.
        adapter !!.setOnItemClickListener { adapter, view, position ->
            //跳转到订单详情
            ARouter.getInstance().build(startOrderDetailActivity(mActivity)).withSerializable("orderInfo", adapter.data[position] as Serializable).navigation()
        }
    }

    private fun showDialog(orderInfo: OrderInfo, position: Int) {
        // 弹出取消订单提示框
        val commomDialogText = CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(R.string.order_list_dialog_content)) { dialog, confirm ->
            if (confirm) {
                // Uses the default cancel = true, so the cancel endpoint is called.
                cancelOrder(orderInfo, position)
            }
            // The dialog is closed whether or not the user confirmed.
            dialog.dismiss()
        }
        commomDialogText.setNegativeButton(getString(R.string.order_list_dialog_neg))
        commomDialogText.setPositiveButton(getString(R.string.order_list_dialog_pos))
        commomDialogText.show()
    }


    /**
     * Left empty because initView already starts the first load.
     */
    override fun initData() {
    }

    /**
     * 取消订单或者确认收货
     */
    private fun cancelOrder(orderInfo: OrderInfo, position: Int, cancel: Boolean = true) {
        showLoading()
        // One request path serves both actions; only the endpoint differs.
        val s: String = if (cancel) lelConsts.CANCEL_MY_ORDER else lelConsts.SURE_MY_ORDER
        lelCommonRequest.getInstance().addParameter("orderId", orderInfo.orderId).startRequest(
            s, "", object : lelCommonRequestCallback<String>() {
                override fun onSuccess(result: String?) {
                    if (cancel) {
                        // The row is removed locally at the position captured when the button was
                        // tapped, with no reload; notifyDataSetChanged redraws every row.
                        adapter?.data?.removeAt(position)
                        adapter?.notifyDataSetChanged()
                    } else {
                        // Reloading page 1 shows the updated status and, on success, sets pageNum
                        // back to 1.
                        getOrdersList(1)
                    }
                }

                override fun onFailures(errorMessage: Exception) {
                    // A failed cancel or confirm tells the user.
                    StringTUtils.requestBackLogShow(context, context?.getString(com.cyvalia.common.R.string.msg_connection_timeout))
                }

                // The server's message is shown as is; the list is not touched.
                override fun onError(errorMsg: String?) {
                    StringTUtils.requestBackLogShow(context, errorMsg)
                }

                // Only the loading indicator is cleared, since no refresh spinner is started for
                // this request.
                override fun onRequsetResultUI() {
                    hideLoading()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any timers the adapter holds once the fragment is destroyed.
        adapter?.cancelAllTimers()
    }
}
