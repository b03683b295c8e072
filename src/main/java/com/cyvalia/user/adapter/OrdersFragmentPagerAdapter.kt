/*
 * Serves a fixed array of MyOrdersFragment pages to a FragmentStatePagerAdapter, so the page count
 * comes from fragmentList, and mDataList needs at least as many entries.
 */
package com.cyvalia.user.adapter

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cyvalia.user.activity.order.MyOrdersFragment

/**
 * 订单列表分页适配器
 */
class OrdersFragmentPagerAdapter(fm: FragmentManager, val fragmentList: Array<MyOrdersFragment>, val mDataList: ArrayList<Int>) :FragmentStatePagerAdapter(fm){

    override fun getItem(position: Int): MyOrdersFragment {
        // Position 2, for example, gets mDataList[2] under "MyOrdersFragmentData" as its
        // arguments.
        val interId: Int = mDataList[position]
        val args = Bundle()
        args.putInt("MyOrdersFragmentData", interId)
        fragmentList[position].arguments = args
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

}
