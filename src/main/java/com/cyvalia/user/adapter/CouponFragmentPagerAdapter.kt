/*
 * Pages a fixed array of CouponFragment instances, with the page count equal to the array size.
 * getItem attaches the Int at the same index of mDataList before returning the page.
 */
package com.cyvalia.user.adapter

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyvalia.user.activity.coupon.CouponFragment

import java.util.ArrayList

/**
 * 创建一个FragmentStatePagerAdapter的子类
 */
class CouponFragmentPagerAdapter : FragmentStatePagerAdapter {

    val fragmentList: Array<CouponFragment>

    val mDataList: ArrayList<Int>

    constructor(fm: FragmentManager, fragmentList: Array<CouponFragment>, mDataList: ArrayList<Int>) : super(fm) {
        this.fragmentList = fragmentList;
        this.mDataList = mDataList;
    }

    /**
     * mDataList must hold at least as many entries as fragmentList, or this index fails. The value
     * travels under the key "CouponChildFragmentData".
     */
    override fun getItem(position: Int): CouponFragment {
        val mData = mDataList[position]
        val bundle = Bundle()
        bundle.putInt("CouponChildFragmentData", mData)
        fragmentList[position].arguments = bundle //携带数据过去
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
