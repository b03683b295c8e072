/*
 * Shows a coupon list split into four tabs, each a CouponFragment in a ViewPager, with a row of
 * four TextViews acting as the tab buttons. Button taps move the pager and reload that page's
 * list, while page changes from either taps or swipes restyle the buttons through onPageSelected.
 * A RefreshCouponEvent delivered on the main thread also reloads the visible page. The entries of
 * arrayBtn, fragments and typeStyles must stay in the same order, because all three are addressed
 * by the same pager position.
 */
package com.cyvalia.user.activity.coupon

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cyvalia.common.event.RefreshCouponEvent
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.user.R
import com.cyvalia.user.adapter.CouponFragmentPagerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  Desc:优惠券
 */
open class CouponActivity : BaseActivity() , View.OnClickListener  {

    //优惠券按钮组
    private val arrayBtn by lazy {
        arrayOf(findViewById<TextView>(R.id.tvCouponAll),
            findViewById<TextView>(R.id.tvCouponUnUser),
            findViewById<TextView>(R.id.tvCouponUsed),
            findViewById<TextView>(R.id.tvCouponExpired)
        )
    }

    /**
     * Created once with the activity; these same instances go to the pager adapter and are the
     * ones refreshBookList calls into.
     */
    private val allFragment = CouponFragment()
    private val unUseFragment = CouponFragment()
    private val usedFragment = CouponFragment()
    private val expiredFragment = CouponFragment()

    //优惠券fragment集合
    private val fragments: Array<CouponFragment> by lazy {
        arrayOf(allFragment, unUseFragment, usedFragment, expiredFragment)
    }

    private val typeStyles: ArrayList<Int> by lazy {
        // Four entries, one per fragment in the same order, handed to CouponFragmentPagerAdapter
        // together with fragments.
        arrayListOf(-1, 0, 1, 9)
    }

    override fun onBindLayout(): Int = R.layout.activity_coupon

    override fun initView() {
        // setListener is the first to touch the lazy arrayBtn, so both calls must run after the
        // layout is set.
        setStatusBarLight(com.cyvalia.common.R.color.color_main)
        setListener()
        setViewPager()
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivCouponBack -> finish()
            R.id.ivCouponCustomer -> requestCustomer("1,5")
            R.id.tvCouponAll,R.id.tvCouponUnUser,R.id.tvCouponUsed,R.id.tvCouponExpired -> {
                // The tapped button's index becomes the pager position; for example, tapping
                // tvCouponUsed (index 2) shows the third page and reloads usedFragment. Other
                // buttons are reset here, and the tapped one is highlighted by onPageSelected.
                for ((index, btn) in arrayBtn.withIndex()) {
                    if (v == btn) {
                        findViewById<ViewPager>(R.id.vpCouponList).currentItem = index
                        // Runs after currentItem is set, so refreshBookList reads the new index.
                        refreshBookList()
                    } else changeBtnUi(btn, false)
                }
            }
        }
    }

    /**
     * 设置ViewPager适配器
     */
    private fun setViewPager() {
        findViewById<ViewPager>(R.id.vpCouponList).adapter = CouponFragmentPagerAdapter(supportFragmentManager, fragments, typeStyles)
        // The limit equals the page count (4), so every page stays alive and its loaded list
        // survives switching tabs.
        findViewById<ViewPager>(R.id.vpCouponList).offscreenPageLimit = fragments.size
        findViewById<ViewPager>(R.id.vpCouponList).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Fires for both taps and swipes, highlighting the button at position and resetting
            // the others.
            override fun onPageSelected(position: Int) {
                arrayBtn.forEachIndexed { index, btn ->
                    if (position == index) {
                        changeBtnUi(btn, true)
                    }else{
                        changeBtnUi(btn, false)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Setting item 0 on a pager that is already at 0 does not fire onPageSelected, so the
        // first button is highlighted by hand below.
        findViewById<ViewPager>(R.id.vpCouponList).currentItem = 0
        changeBtnUi(arrayBtn[0], true)
    }

    fun refreshBookList() {
        // The current pager position picks the fragment, so a refresh event reloads only the
        // visible tab.
        val index = findViewById<ViewPager>(R.id.vpCouponList).currentItem
        fragments[index].getCouponList()
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.ivCouponCustomer).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCouponBack).setOnClickListener(this)
        arrayBtn.forEach { it.setOnClickListener(this) }
    }

    /**
     * Delivered on the main thread because refreshBookList reaches views and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCouponEvent(event: RefreshCouponEvent) {
        refreshBookList()
    }

    /**
     * 按钮样式样式切换
     * @param btn TextView
     * @param isChoice 是否被选中
     */
    private fun changeBtnUi(btn: TextView, isChoice: Boolean) {
        // Selected buttons get dp_15 bold text, others dp_13 normal; the sizes are read as pixels
        // and applied with COMPLEX_UNIT_PX so they are not scaled a second time.
        if (isChoice) {
            btn.isSelected = isChoice
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_15).toFloat())
            btn.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            btn.isSelected = false
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_13).toFloat())
            btn.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

}
