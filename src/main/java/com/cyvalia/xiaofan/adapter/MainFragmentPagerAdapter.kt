/*
 * Backs a fragment pager directly with the given list, so the page count follows the list's size.
 */
package com.cyvalia.xiaofan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 主页面底部三个标签（首页、书架、我的）的页面适配器，page i 显示 fragmentList[i]
 */
class MainFragmentPagerAdapter(fm: FragmentManager, val fragmentList: List<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getCount(): Int = fragmentList.size

    /**
     * Returns the list's own fragment instance for each position.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

}
