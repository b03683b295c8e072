/*
 * Lists the user's delivery addresses and sends add and edit taps to the edit screen. initView
 * attaches the lazy adapter, which wraps addressInfoList, and sets the two click paths. initData
 * fetches the addresses, and the request callback refills that same list before handing it to the
 * adapter. Both click paths go through editAddress, which packs mode, address and row position
 * into a Bundle for MainLenActivity.
 */
package com.cyvalia.lenapp.fargment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.location.AddressInfo
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.activity.MainLenActivity

/**
 * @function 收货地址列表，新增和编辑都进入 HarvestAddressEditFragment
 */
class HarvestAddressFragment : BaseFragment() {

    /**
     * Set in initView and dereferenced with !! in getHarvestAddress, so initView must run before
     * the fetch.
     */
    private var commonRequest: lelCommonRequest? = null
    /**
     * Shared by the adapter, the request callback and the edit click, where the tapped position
     * indexes into it.
     */
    private val addressInfoList = arrayListOf<AddressInfo>()
    private val adapter by lazy { AddressAdapter(R.layout.item_address, addressInfoList) }

    override fun onBindLayout(): Int = R.layout.fragment_harvest_address

    override fun initView(view: View?) {
        commonRequest = lelCommonRequest.getInstance()
        val rvAddress = requireView().findViewById<RecyclerView>(R.id.rvAddress)
        if (rvAddress.adapter == null) {
            rvAddress.layoutManager = LinearLayoutManager(mActivity)
            rvAddress.adapter = adapter
        }
        // 编辑某一行
        adapter.setOnItemChildClickListener { _, _, position ->
            editAddress(2, addressInfoList[position], position)
        }
        // 新增地址
        requireView().findViewById<RelativeLayout>(R.id.addRl).setOnClickListener {
            // Add mode passes no address and position -1, because there is no row.
            editAddress(1, null, -1)
        }
    }

    override fun initData() {
        getHarvestAddress()
    }

    /**
     * mark 1 为新增，没有地址、位置为 -1；mark 2 为编辑，带上这一行的地址和位置
     */
    private fun editAddress(mark: Int, info: AddressInfo?, position: Int) {
        // The edit screen receives mark, the AddressInfo (null when adding) and the row position
        // under these three keys.
        val args = Bundle()
        args.putInt("mark", mark)
        args.putSerializable("AddressInfo", info)
        args.putInt("position", position)
        (mActivity as MainLenActivity).replaceChildFragment("HarvestAddressEditFragment", args)
    }

    private fun getHarvestAddress() {
        try {
            val jsonParent = StringTUtils.OuterParametersTokenFast(mActivity)
            val jsonData = JSONObject()
            // 一页取999条，地址一次全部取回
            jsonData["pageCount"] = 999
            jsonData["pageNum"] = 1
            jsonParent["data"] = jsonData
            // The loading view shown here is hidden in onRequsetResultUI.
            showLoading()
            commonRequest!!.upLoadData(jsonParent.toString(), lelConsts.GET_MY_HARVESTADDRESS, "list",
                object : lelCommonRequestCallback<List<AddressInfo>>() {
                    override fun onSuccess(addressInfos: List<AddressInfo>?) {
                        addressInfoList.clear()
                        // Because the list is cleared first and only a non-null result is added, a
                        // null answer leaves an empty list.
                        addressInfos?.let { addressInfoList.addAll(it) }
                        adapter.setNewData(addressInfoList)
                    }

                    override fun onRequsetResultUI() {
                        hideLoading()
                    }

                    override fun onFailures(e: Exception) {
                        // Every transport failure shows the same timeout text, while errors at
                        // onError show the message they carry.
                        StringTUtils.requestBackLogShow(mActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(mActivity, msg)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private class AddressAdapter(layoutResId: Int, data: List<AddressInfo>) :
        BaseQuickAdapter<AddressInfo, BaseViewHolder>(layoutResId, data) {

        override fun convert(helper: BaseViewHolder, item: AddressInfo) {
            // Registering tvEdit routes its taps to the fragment's item-child click listener,
            // which edits the tapped row.
            helper.addOnClickListener(R.id.tvEdit)
            // 手机号按 3-4-4 分组显示，例如 138 1234 5678
            if (!TextUtils.isEmpty(item.receiverPhone)) {
                // Trace for 13812345678: the first insert gives 138 12345678, and the second, at
                // index 8, gives 138 1234 5678.
                val build = StringBuilder(item.receiverPhone.toString())
                build.insert(3, " ")
                build.insert(8, " ")
                helper.setText(R.id.tvTel, build.toString())
            }
            // The address parts are joined with no separator between them.
            helper.setText(R.id.tvName, item.receiverName)
                .setText(R.id.tvAddress, item.province + item.city + item.area + item.detailAddress)
            // status 为 1 的是默认地址
            helper.setGone(R.id.tvDefault, item.status == 1)
        }
    }
}
