/*
 * Supplies the ViewPager pages: one PhotoFragment per URL, built by newInstance from that
 * position's URL, with the page count equal to the list size.
 */
package com.cyvalia.xiaofan.activity.photo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

internal class PhotoPagerAdapter(fm: FragmentManager, private val urlList: ArrayList<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return PhotoFragment.newInstance(urlList[position])
    }

    override fun getCount(): Int {
        return urlList.size
    }

}
