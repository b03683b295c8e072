/*
 * Serves prebuilt VIPSeriesIntroductionWebFragment pages to a ViewPager, taking each page's title
 * from titleList at the same index.
 */
package com.cyvalia.xiaofan.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyvalia.xiaofan.fragment.vip.VIPSeriesIntroductionWebFragment

class VipIntroductionFragmentPagerAdapter(
    fm: FragmentManager,
    val fragmentList: List<VIPSeriesIntroductionWebFragment>,
    val titleList:List<String>
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): VIPSeriesIntroductionWebFragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * titleList needs at least as many entries as fragmentList, because the page count comes from
     * fragmentList alone.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }

}
