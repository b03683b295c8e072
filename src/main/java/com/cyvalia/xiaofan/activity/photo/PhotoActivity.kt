/*
 * Shows a swipeable full-screen image viewer. initParam copies the "url" list and the start
 * "position" from the intent, then initViewPager shows one PhotoFragment per URL. tvNum shows
 * "current/total" only when there are at least two images. initParam must run first because both
 * the pager and the counter read urlList.
 */
package com.cyvalia.xiaofan.activity.photo

import androidx.viewpager.widget.ViewPager

import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.xiaofan.R

import kotlinx.android.synthetic.main.activity_photo.*

/**
 *  Description: 图片浏览界面
 */
abstract class PhotoActivity : BaseActivity() {

    private lateinit var urlList: ArrayList<String>
    var position: Int = 0
    override fun onBindLayout() = R.layout.activity_photo

    override fun initView() {
        setStatusBarTransparent()
        initParam()
        initViewPager()
        // A single image shows no counter.
        if (urlList.size > 1) {
            tvNum!!.text = "${position + 1}/${urlList.size}"
        }
    }

    private fun initViewPager() {
        val adapter = PhotoPagerAdapter(supportFragmentManager, urlList)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            // The counter follows the position reported while scrolling, so position 2 of 5 shows
            // "3/5".
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (urlList.size > 1) {
                    tvNum!!.text = "${position + 1}/${urlList.size}"
                }
            }

            override fun onPageSelected(position: Int) {}
        })
        // Jumps to the requested start page once the adapter is set.
        viewPager.currentItem = position
    }

    private fun initParam() {
        val list = intent.getStringArrayListExtra("url")
        urlList = arrayListOf()
        // A missing "url" extra throws here through the !! operator.
        urlList.addAll(list!!)
        position = intent.getIntExtra("position", 0)
    }

    override fun initData() {
    }
}
