/*
 * Feeds a fixed list of home web pages to a pager, one page per index, and takes each tab title
 * from titleList at the same index, so both lists must be equally long.
 */
package com.cyvalia.xiaofan.adapter.lib

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyvalia.xiaofan.fragment.home.HomeWebFragment

class HomeFragmentPagerAdapter(
    fm: FragmentManager,
    val fragmentList: List<HomeWebFragment>,
    val titleList: List<String>,
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = fragmentList.size

    override fun getItem(position: Int): HomeWebFragment = fragmentList[position]

    override fun getPageTitle(position: Int): CharSequence? = titleList[position]

}
