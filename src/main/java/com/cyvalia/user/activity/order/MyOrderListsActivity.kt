/*
 * Hosts four order lists in a ViewPager under a row of four tab labels, starting on the tab whose
 * position arrives in the intent extra "index". The labels, the fragments and the status values
 * are kept in three parallel arrays, so position i means the same tab in each. Clicking a label
 * moves the pager and reloads that page's orders. The pager's page-change listener keeps the label
 * highlights in step with the visible page, including after swipes.
 */
package com.cyvalia.user.activity.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.user.R
import com.cyvalia.user.adapter.OrdersFragmentPagerAdapter

/**
* @description 我的订单列表页面
*/
open class MyOrderListsActivity : BaseActivity(), View.OnClickListener {
    /**
     * 根据intent传过来的index判断选中的tab菜单
     */
    private var index=0
    /**
     * 所有订单页面
     */
    private val allOrderFragment= MyOrdersFragment()
    /**
     * 待付款页面
     */
    private val needOrderFragment= MyOrdersFragment()
    /**
     * 已关闭页面
     */
    private val receivedWaitFragment= MyOrdersFragment()
    /**
     * 已完成页面
     */
    private val receivedFragment= MyOrdersFragment()

    /**
     * This order must match fragments and typeStyles: all, awaiting payment, closed, done.
     */
    private  val arrayBtn: Array<TextView> by lazy {
        arrayOf(
            findViewById(R.id.tvMyOrdersAll),
            findViewById(R.id.tvMyOrdersNeedPay),
            findViewById(R.id.tvMyOrdersHasClose),
            findViewById(R.id.tvMyOrdersHasDone)
        )
    }

    private  val fragments: Array<MyOrdersFragment> by lazy {
        arrayOf(allOrderFragment,needOrderFragment,receivedWaitFragment,receivedFragment)
    }

    private val  typeStyles: ArrayList<Int> by lazy {
        // Status for each tab position, e.g. position 2 (closed) pairs with 9, and the all-orders
        // tab uses -1.
        arrayListOf(-1,1,9,10)
    }

    override fun onBindLayout(): Int =R.layout.activity_my_order_lists

    override fun initView() {
        setStatusBarDark("#0C80FB")
        // Must be 0 to 3, because arrayBtn[index] in setViewPager has no bounds check.
        index= intent.getIntExtra("index",0)
        setListener()
        setViewPager()
    }

    override fun initData() {}

    override fun onClick(v: View?) {
        when(v?.id){
            //返回按钮
            R.id.ivMyOrdersBack->{
                finish()
            }
            //当前tab选择，显示tab对应的对应页面
            R.id.tvMyOrdersAll,R.id.tvMyOrdersNeedPay,R.id.tvMyOrdersHasClose,R.id.tvMyOrdersHasDone->{
                // The lambda's index is the tab position and shadows the field. The clicked label
                // is highlighted by onPageSelected, while this loop only clears the others.
                arrayBtn.forEachIndexed { index, textView ->
                    if(v==textView){
                        //序列号为tab的标签顺序
                        findViewById<ViewPager>(R.id.vpMyOrdersList).currentItem=index
                        // Reloads even when the clicked tab is already showing.
                        refreshBookList()
                    }else{
                        textView.isSelected=false
                    }
                }
            }
            else->{}
        }
    }

    /**
     * @method refreshBookList
     * @description 刷新列表数据
     */
    private fun refreshBookList(){
        //获取当前页面索引位置，并且请求当前页面的数据
        fragments[findViewById<ViewPager>(R.id.vpMyOrdersList).currentItem].getOrdersList(1)
    }

    /**
     * @method setViewPager
     * @description 绑定viewpager组件控件
     */
    private fun setViewPager(){
        findViewById<ViewPager>(R.id.vpMyOrdersList).adapter= OrdersFragmentPagerAdapter(supportFragmentManager,fragments,typeStyles)
        // A limit equal to the page count keeps every fragment alive, so refreshBookList can call
        // into whichever page is current.
        findViewById<ViewPager>(R.id.vpMyOrdersList).offscreenPageLimit=fragments.size
        findViewById<ViewPager>(R.id.vpMyOrdersList).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                arrayBtn.forEachIndexed { index, textView ->
                    textView.isSelected=position==index
                }
            }
        })
        //根据传过来的index值，来设置显示哪个tab菜单的列表数据
        findViewById<ViewPager>(R.id.vpMyOrdersList).currentItem=index
        // Highlights the starting tab directly instead of relying on onPageSelected.
        arrayBtn[index].isSelected=true
    }

    /**
     * @method setListener
     * @description 绑定点击事件
     */
    private fun setListener() {
        findViewById<ImageView>(R.id.ivMyOrdersBack).setOnClickListener(this)
        arrayBtn.forEach {
            it.setOnClickListener(this)
        }
    }
}
