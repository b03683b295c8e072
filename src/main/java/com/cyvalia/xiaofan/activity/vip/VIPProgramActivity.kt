/*
 * Shows four VIP tabs in a ViewPager2 linked to a TabLayout, opening on the tab index passed in
 * the intent. initData reads the position and series extras, then initTabData builds tabList and a
 * matching fragment list. The tab with id 1186 gets a MicrotheaterFragment, and every other tab
 * gets a VIPProgramFragment that also receives seriesId. TabLayoutMediator then builds a custom
 * view for each tab with the tab's name, an icon chosen by its icon field and a VIP badge.
 */
package com.cyvalia.xiaofan.activity.vip

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayoutMediator
import com.cyvalia.api.entity.ItemTabBean
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.VipFragmentPagerAdapter
import com.cyvalia.xiaofan.fragment.vip.MicrotheaterFragment
import com.cyvalia.xiaofan.fragment.vip.VIPProgramFragment
import kotlinx.android.synthetic.main.activity_vip_program.*

/**
 * VIP活动页面
 */
class VIPProgramActivity : BaseActivity() {

    var selectPosition: Int = 0

    var fragments = mutableListOf<BaseFragment>()
    val tabList = ArrayList<ItemTabBean>()

    // Stays -1 when the intent has no seriesId, and that value is passed unchanged to each
    // VIPProgramFragment.
    var seriesId = -1

    override fun onBindLayout(): Int {
        return R.layout.activity_vip_program
    }

    override fun initView() {
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        selectPosition =intent.getIntExtra("position",0)
        seriesId =intent.getIntExtra("seriesId",-1)

        initTabData()
    }


    private fun initTabData(){

        // The pager and the mediator both look up fragments and tabList by the same position, so
        // the two lists must stay aligned.
        fragments.clear()
        tabList.clear()
        tabList.add(ItemTabBean(1668,3,"伴我学",1))
        tabList.add(ItemTabBean(1667,0,"学教材",2))
        tabList.add(ItemTabBean(1669,1,"绘本馆",2))
        tabList.add(ItemTabBean(1186,2,"微剧场",2))

        for (item in tabList){
            tabLayout.addTab(tabLayout.newTab())
            val fragment = if (item.id == 1186){
                MicrotheaterFragment.newInstance(item.id)
            }else{
                VIPProgramFragment.newInstance(item.id,seriesId)
            }
            fragments.add(fragment)
        }


        viewPager2.adapter = VipFragmentPagerAdapter(fragments,supportFragmentManager,lifecycle = lifecycle)

        TabLayoutMediator(tabLayout, viewPager2, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_tab_vip, null)
            val icon = tabView.findViewById<ImageView>(R.id.icon)
            val name = tabView.findViewById<TextView>(R.id.name)
            val iconVip = tabView.findViewById<ImageView>(R.id.iconVip)

            name.text = tabList[position].name
            // The icon codes 0 to 3 each map to one drawable; any other value leaves the layout's
            // default image.
            when (tabList[position].icon) {
                0 -> icon.setImageResource(R.drawable.ic_vip_4)
                1 -> icon.setImageResource(R.drawable.ic_vip_1)
                2 -> icon.setImageResource(R.drawable.ic_vip_2)
                3 -> icon.setImageResource(R.drawable.ic_vip_3)
            }
            iconVip.setImageResource(R.drawable.ic_svip_tips)
            tab.customView = tabView

        }).attach()

        // Four offscreen pages on each side of the current one keep all four fragments alive while
        // switching tabs.
        viewPager2.offscreenPageLimit = 4
        // Runs after attach, so the tab strip follows the selected page; the default is the first
        // tab.
        viewPager2.setCurrentItem(selectPosition)

    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 812f
    }


}
