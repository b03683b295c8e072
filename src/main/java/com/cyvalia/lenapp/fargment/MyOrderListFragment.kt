/*
 * Shows four order lists as pages of a ViewPager, with four TextView tabs above them. initView
 * wires the tab clicks and builds the pager. The adapter gives each page a prebuilt
 * MyOrderFragment plus an int type in its arguments. Swiping restyles the tabs, and a tab click
 * moves the pager and reloads the current page. The arrays arrayBtn, fragments and typeStyles are
 * matched by index, so all three must keep the same order.
 */
package com.cyvalia.lenapp.fargment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.lenapp.R
import kotlinx.android.synthetic.main.fragment_order_list.view.*

class MyOrderListFragment : BaseFragment(), View.OnClickListener {
    private val allOrderFragment = MyOrderFragment() // 全部订单
    private val needOrderFragment = MyOrderFragment() // 未支付
    private val receivedWaitFragment = MyOrderFragment() // 待取货
    private val receivedFragment = MyOrderFragment() // 已完成

    override fun onBindLayout() = R.layout.fragment_order_list

    // Start tab, read only by setViewPager; nothing shown changes it, so the pager opens on page
    // 0.
    private var index = 0

    override fun initView(view: View) {
        view.run {
            arrayBtn.forEach { c ->
                c.setOnClickListener(this@MyOrderListFragment)
            }
            setViewPager()

        }

    }

    override fun initData() {
    }

    private fun refreshBookList() {
        // Finds the page from the pager's current item, so it must run after currentItem is set,
        // as onClick does.
        fragments[view!!.vpMyOrdersList.currentItem].getOrdersList(1)
    }

    // Uses view!!, so it must only be read while the view exists, as initView does.
    private val arrayBtn: Array<TextView> get() = run {
        arrayOf(
            view!!.tvMyOrdersAll,
            view!!.tvMyOrdersNeedPay,
            view!!.tvMyOrdersHasClose,
            view!!.tvMyOrdersHasDone
        )
    }
    // Lazy, so every read returns the same four instances the adapter hands out.
    private val fragments by lazy {
        arrayOf(
            allOrderFragment, needOrderFragment, receivedWaitFragment, receivedFragment
        )
    }

    // Order type passed to each page, in the same order as the tabs
    private val typeStyles by lazy {
        arrayListOf(-1, 1, 9,10)
    }

    private fun setViewPager() {
        view!!.vpMyOrdersList.adapter =
            OrdersFragmentPagerAdapter(childFragmentManager, fragments, typeStyles)
        // A limit of 4 with four pages keeps every page alive instead of letting the state adapter
        // destroy distant ones.
        view!!.vpMyOrdersList.offscreenPageLimit = fragments.size
        view!!.vpMyOrdersList.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Every tab is restyled: the selected one gets bold 15dp text and the rest get normal
            // 13dp text.
            override fun onPageSelected(p0: Int) {
                arrayBtn.forEachIndexed { index, textView ->
                    if (p0 == index) changeBtnUi(textView, true)
                    else changeBtnUi(textView, false)
                }
            }
        })
        view!!.vpMyOrdersList.currentItem = index
        // The first tab is styled directly here rather than waiting for the listener.
        changeBtnUi(arrayBtn[index], true)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvMyOrdersAll, R.id.tvMyOrdersNeedPay, R.id.tvMyOrdersHasClose, R.id.tvMyOrdersHasDone -> {
                // The matched tab moves the pager, whose listener bolds it, and its page reloads;
                // other tabs are reset here.
                arrayBtn.forEachIndexed { index, textView ->
                    if (v == textView) {
                        view!!.vpMyOrdersList.currentItem = index
                        refreshBookList()
                    } else changeBtnUi(textView, false)
                }
            }
        }
    }

    // Sets isSelected as well as size and weight, so any state-based drawables on the tab follow
    // it too.
    private fun changeBtnUi(v: TextView, isChoice: Boolean = false) {
        if (isChoice) {
            v.isSelected = isChoice
            v.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, v.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_15).toFloat()
            )
            v.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            v.isSelected = false
            v.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, v.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_13).toFloat()
            )
            v.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    class OrdersFragmentPagerAdapter(
        fm: FragmentManager, val fragmentList: Array<MyOrderFragment>, val mDataList: ArrayList<Int>
    ) : FragmentStatePagerAdapter(fm) {
        /**
         * Returns the existing instance with its type attached, so index 2 gives
         * receivedWaitFragment with type 9.
         */
        override fun getItem(index: Int): MyOrderFragment {
            val type = mDataList[index]
            val bundle: Bundle = Bundle().run {
                putInt("MyOrdersFragmentData", type)
                this
            }
            fragmentList[index].arguments = bundle;
            return fragmentList[index]
        }

        /**
         * The count comes from fragmentList, so mDataList needs at least as many entries or
         * getItem goes out of bounds.
         */
        override fun getCount() = fragmentList.size
    }

}
