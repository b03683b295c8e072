/*
 * Base activity that places an extra view above each screen's content and uses ImmersionBar to
 * color, hide or make transparent the system bars. onCreate applies a theme, creates that view and
 * then sets the bars according to orientation. setContentView wraps every layout in a vertical
 * LinearLayout with the view on top. Each setter switches the view's visibility together with its
 * bar change, and onBarChange reapplies the bar settings whenever ImmersionBar reports a change.
 */
package com.cyvalia.common.base

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.BarProperties
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnBarListener
import com.cyvalia.common.R
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

abstract class StatusBarWindowActivity : RxAppCompatActivity(), OnBarListener {
    lateinit var status_bar_view: View
    /**
     * The theme must be set before super.onCreate for it to reach the window, and status_bar_view
     * must exist before initImmersionBar and setContentView use it, because reading a lateinit
     * property earlier throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme()
        status_bar_view = View(this)
        super.onCreate(savedInstanceState)
        initImmersionBar()
    }

    open fun setTheme() {
        setTheme(R.style.stylePortrait)
    }

    open fun setStatusBarLight(@ColorRes color_res: Int = R.color.white) {
        status_bar_view.visibility = View.VISIBLE
        ImmersionBar.with(this).statusBarColor(color_res).statusBarDarkFont(true).init()
    }

    open fun setStatusBarDark(@ColorRes color_res: Int = R.color.color_main) {
        status_bar_view.visibility = View.VISIBLE
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(color_res)
            .statusBarDarkFont(false)
            .init()
    }


    open fun setStatusBarLight(colorHex: String) {
        status_bar_view.visibility = View.VISIBLE
        ImmersionBar.with(this).statusBarColor(colorHex).statusBarDarkFont(true).init()
    }

    open fun setStatusBarDark(colorHex: String) {
        status_bar_view.visibility = View.VISIBLE
        ImmersionBar.with(this)
            .statusBarColor(colorHex)
            .statusBarDarkFont(false)
            .init()
    }

    /**
     * Making the view GONE removes it from the layout, so the content starts at the top of the
     * root, under the transparent status bar.
     */
    open fun setStatusBarTransparent() {
        status_bar_view.visibility = View.GONE
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    open fun setNavigationBarTransparent() {
        ImmersionBar.with(this).transparentNavigationBar().init()
    }

    open fun setFullScreen() {
        status_bar_view.visibility = View.GONE
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    /**
     * In portrait the view is shown, the navigation bar is hidden, and the status bar is white
     * with dark icons. In landscape both bars are hidden and the view is removed from the layout.
     * Registering this activity as the listener routes later bar changes to onBarChange.
     */
    open fun initImmersionBar() {
        val bar = ImmersionBar.with(this).statusBarView(status_bar_view).transparentStatusBar()
            .transparentNavigationBar()
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            status_bar_view.visibility = View.VISIBLE
            bar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
        } else {
            status_bar_view.visibility = View.GONE
            bar.hideBar(BarHide.FLAG_HIDE_BAR)
        }
        bar.setOnBarListener(this)
            .init()
    }

    override fun setContentView(contentView: View) {
        val ll_root = LinearLayout(this)
        ll_root.orientation = LinearLayout.VERTICAL
        ll_root.addView(status_bar_view) //添加占位布局和布局view
        // LayoutParams(-1, 0, 1.0f) gives MATCH_PARENT width and zero height with weight 1, so the
        // content takes all the height left below the view.
        ll_root.addView(contentView, LinearLayout.LayoutParams(-1, 0, 1.0f))
        super.setContentView(ll_root) //将LinearLayout布局设置为contentView
    }

    /**
     * The current bar settings are applied once right away and once more 300 ms later on the main
     * looper.
     */
    override fun onBarChange(barProperties: BarProperties) {
        ImmersionBar.with(this).init()
        Handler(mainLooper).postDelayed({
            ImmersionBar.with(this).init()
        }, 300L)
    }
}
