/*
 * Gives a ViewPager2 a fixed list of BaseFragment instances that already exist, with one page for
 * each list entry.
 */
package com.cyvalia.xiaofan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.cyvalia.common.mvp.BaseFragment

class VipFragmentPagerAdapter(private val list: List<BaseFragment>, fm: FragmentManager,lifecycle: Lifecycle) :
    FragmentStateAdapter(fm,lifecycle) {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the stored instance rather than creating a new one, so list order decides page
     * order.
     */
    override fun createFragment(position: Int): Fragment {
        return list[position]
    }
}
