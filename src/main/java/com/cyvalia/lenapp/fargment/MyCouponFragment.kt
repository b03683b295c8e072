/*
 * Shows coupons in a four-page ViewPager, with a row of four tab TextViews kept in step with it.
 * Tapping a tab moves the pager to the same index and reloads that page's CouponFragment. Swiping
 * fires onPageSelected, which highlights the matching tab and resets the others. Tabs and
 * fragments are matched by array index, so their order must stay the same. A RefreshCouponEvent
 * reloads whichever page is showing.
 */
package com.cyvalia.lenapp.fargment

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.cyvalia.common.event.RefreshCouponEvent
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.lenapp.R
import com.cyvalia.user.activity.coupon.CouponFragment
import com.cyvalia.user.adapter.CouponFragmentPagerAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCouponFragment : BaseFragment(),View.OnClickListener {

    private val allFragment = CouponFragment()
    private val unUseFragment = CouponFragment()
    private val usedFragment = CouponFragment()
    private val expiredFragment = CouponFragment()

    /**
     * Lazy because requireView throws before the layout exists. It is first touched in initView,
     * so the four lookups run once, after the view is created; tab i stands for pager page i.
     */
    private val arrayBtn by lazy {
        arrayOf(
            requireView().findViewById<TextView>(R.id.tvCouponAll),
            requireView().findViewById<TextView>(R.id.tvCouponUnUser),
            requireView().findViewById<TextView>(R.id.tvCouponUsed),
            requireView().findViewById<TextView>(R.id.tvCouponExpired)
        )
    }

    private val fragments by lazy {
        arrayOf(
            allFragment,
            unUseFragment,
            usedFragment,
            expiredFragment
        )
    }

    // 每个标签页对应的优惠券类型
    private val typeStyles by lazy {
        arrayListOf(-1, 0, 1, 9)
    }


    override fun onBindLayout(): Int {
        return R.layout.fragment_coupon_len
    }

    override fun initView(view: View?) {

        for(item in arrayBtn){
            item.setOnClickListener(this)
        }

        setViewPager()
    }

    /**
     * Only the four tab ids are handled. The pager is switched before refreshBookList runs, so the
     * reload hits the newly chosen page. Example: tapping tvCouponUsed sets page 2 and reloads
     * usedFragment. The other tabs are reset here, and the clicked one is highlighted by
     * onPageSelected.
     */
    override fun onClick(v: View?) {

        if(v?.id == R.id.tvCouponAll || v?.id == R.id.tvCouponUnUser
            || v?.id == R.id.tvCouponUsed || v?.id == R.id.tvCouponExpired
        ){
            for((i,item) in arrayBtn.withIndex()){
                if(v == item){
                    requireView().findViewById<ViewPager>(R.id.vpCouponList).currentItem = i
                    refreshBookList()
                }else{
                    changeBtnUi(item, false)
                }
            }
        }
    }

    override fun initData() {
    }


    /**
     * 添加底部fragment的数据源
     */
    private fun setViewPager() {
        //设置adapter
        requireView().findViewById<ViewPager>(R.id.vpCouponList).adapter = CouponFragmentPagerAdapter(childFragmentManager, fragments, typeStyles )
        //设置缓存的页面数量
        requireView().findViewById<ViewPager>(R.id.vpCouponList).offscreenPageLimit = fragments.size
        //ViewPager滑动监听
        requireView().findViewById<ViewPager>(R.id.vpCouponList).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int,positionOffset: Float, positionOffsetPixels: Int) {}
            // Counter i walks the tabs, so only the tab at position ends up selected and bold.
            override fun onPageSelected(position: Int) {
                // 切换按钮状态
                var i = 0
                for(btn in arrayBtn){
                    if(position == i){
                        changeBtnUi(btn, true)
                    }else{
                        changeBtnUi(btn, false)
                    }
                    i++
                }
            }
        })

        requireView().findViewById<ViewPager>(R.id.vpCouponList).currentItem = 0 //设置当前显示标签页为第一页
        // Needed because setting currentItem to the page already shown does not fire
        // onPageSelected, so tab 0 would otherwise stay unstyled.
        changeBtnUi(arrayBtn[0], true)
    }

    /**
     * 刷新列表
     */
    fun refreshBookList(){
        // The pager's current index picks the fragment directly, so fragments must stay in page
        // order.
        fragments[requireView().findViewById<ViewPager>(R.id.vpCouponList).currentItem].getCouponList()
    }

    /**
     * 刷新状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCouponEvent(event: RefreshCouponEvent){
        refreshBookList()
    }

    /**
     * 切换按钮状态
     */
    private fun changeBtnUi(view : TextView, isChoice : Boolean = false){
        // getDimensionPixelSize already returns pixels, so the size is set in PX units to avoid
        // scaling it twice. The selected tab gets the dp_15 size in bold, the others dp_13 in
        // normal weight.
        if(isChoice){
            view.isSelected = isChoice
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_15).toFloat())
            view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }else{
            view.isSelected = false
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_13).toFloat())
            view.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
