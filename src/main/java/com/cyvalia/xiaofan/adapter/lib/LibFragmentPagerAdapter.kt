/*
 * Supplies a pager with a fixed list of library child pages, and takes each tab title from
 * titleList at the same index, so both lists must be equally long.
 */
package com.cyvalia.xiaofan.adapter.lib

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyvalia.xiaofan.fragment.book.LibraryChildFragment

class LibFragmentPagerAdapter(
    fm: FragmentManager,
    val fragmentList: List<LibraryChildFragment>,
    val titleList: List<String>,
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = fragmentList.size

    override fun getItem(position: Int): LibraryChildFragment = fragmentList[position]

    override fun getPageTitle(position: Int): CharSequence? = titleList[position]

}
