/*
 * Hosts the three main tabs in a pager whose pages are switched by the bottom navigation bar or by
 * a MainTabEvent posted on EventBus. Tab taps first pass a login check. If the check fails, the
 * login screen opens and the tab is not selected. On data load the activity refreshes the cached
 * user's member status and starts WebSocketService for the cached student. While the application's
 * isAppLaunched flag is still false, it may also fetch and show an advertisement dialog. onDestroy
 * cancels the ad request and stops the service.
 */
package com.cyvalia.xiaofan.activity

import android.content.Intent
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.api.entity.vip.VipInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.dialog.LepAdvertisementDialog
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.webSocket.WebSocketService
import com.cyvalia.common.util.TimeUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.view.NoScrollViewPage
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.MainFragmentPagerAdapter
import com.cyvalia.xiaofan.fragment.BookRackFragment
import com.cyvalia.xiaofan.fragment.HomeFragment
import com.cyvalia.xiaofan.fragment.MyFragment

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainActivity : BaseActivity() {

    var navigationView: BottomNavigationView? = null
    var viewPager: NoScrollViewPage? = null
    /**
     * Fragments are created with the activity. Their position in fragments (home 0, book rack 1,
     * my 2) is the page index that the nav item order, onPageSelected and MainTabEvent.type all
     * refer to.
     */
    private val homeFragment = HomeFragment()
    private val bookFragment = BookRackFragment()
    private val myFragment = MyFragment()

    private val fragments: MutableList<Fragment> = ArrayList()
    private var adDisposable: Disposable? = null

    override fun onBindLayout(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        setStatusBarDark("#0C80FB")
        findViewById<NoScrollViewPage>(R.id.noScrollViewPager).setNoScroll(true)
        // Cleared first so a second call to initView does not append the three fragments again and
        // grow the pager to six pages.
        fragments.clear()
        fragments.add(homeFragment)
        fragments.add(bookFragment)
        fragments.add(myFragment)

        viewPager = findViewById(R.id.noScrollViewPager)
        navigationView = findViewById(R.id.bottomNavigationView)
        viewPager?.adapter =
            MainFragmentPagerAdapter(supportFragmentManager, fragments)
        // With three pages and a limit of 3, every page stays attached once created, so switching
        // tabs does not rebuild fragment views.
        viewPager?.offscreenPageLimit = fragments.size
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Keeps the bottom bar in step when the page changes from code. For example, a
                // MainTabEvent with type 2 checks menu item 2, which needs the menu items in the
                // same order as fragments.
                navigationView?.menu?.getItem(position)?.isChecked = true
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Returning false leaves the previous tab checked while the login screen opens. item.order
        // is used as the page index, so the menu's order values must run from 0 to 2.
        navigationView?.setOnItemSelectedListener { item: MenuItem ->
            return@setOnItemSelectedListener if (!this@MainActivity.checkLogin()) { //没登录的话，点击跳转到登录界面
                ARouter.getInstance()
                    .build(startLoginActivity(this@MainActivity))
                    .navigation()
                false
            } else {
                viewPager?.setCurrentItem(item.order)
                true
            }
        }
    }

    override fun initData() {
        queryVipStatus()
        // 会员状态推送（长连接），收到后更新用户的会员状态
        ConfigApplication.getInstance().pUserInfo?.let { startService(Intent(this, WebSocketService::class.java).putExtra("studentGuidData", it.studentGuid)) }
        // The flag is set before the check so later MainActivity instances skip the ad logic. The
        // ad is requested only when the stored AdvertisementLimit is missing or differs from
        // today's TimeUtils.getYMdTime string.
        if (!ConfigApplication.getInstance().isAppLaunched) {
            ConfigApplication.getInstance().isAppLaunched = true
            val advertisementTime = SharedPrefUtils.getInstance(this).getString("AdvertisementLimit")
            val currentTime = TimeUtils.getYMdTime(System.currentTimeMillis())
            if (advertisementTime == null || advertisementTime != currentTime) {
                getSmartAdvertisement()
            }
        }
    }

    /**
     * Sends an empty JSON body and, when the response decodes to VipInfo, copies memType and
     * vipStatus onto the cached pUserInfo. A null decode returns early, and errors are dropped
     * without any message.
     */
    private fun queryVipStatus() {
        val `object` = JSONObject()
        val jsonBody = GetRequestBody(this, `object`)
        mCommonService.queryVipStatus(jsonBody)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer()).subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val info = dataDecode(this@MainActivity, t.toString(), VipInfo::class.java)
                        ?: return
                    val instance = ConfigApplication.getInstance()
                    val pUserInfo = ConfigApplication.getInstance().pUserInfo
                    if (pUserInfo != null) {
                        pUserInfo.memType = info.memType
                        pUserInfo.isMember = info.vipStatus
                    }
                    // The same object is assigned back to the application. When no user is cached,
                    // null is assigned.
                    instance.pUserInfo = pUserInfo
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    private fun getSmartAdvertisement() {
        val `object` = JSONObject()
        `object`.put("type", "1")
        val jsonBody = GetRequestBody(this, `object`)
        mCommonService.getSmartAdvertisement(jsonBody)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroy can cancel the request if the activity closes first.
                    adDisposable = d
                }
                override fun onNext(t: Any) {
                    // A response that arrives after the activity has closed is dropped, since a
                    // dialog cannot be shown on a finished activity's window.
                    if (isFinishing || isDestroyed) return
                    // The response is cast to an ArrayList of BannerInfo with no type check.
                    showAdvertisement(t as java.util.ArrayList<BannerInfo>)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    private fun showAdvertisement(resp: java.util.ArrayList<BannerInfo>) {
        // The dialog appears only for a non-empty list and a logged-in user. Closing it triggers
        // no extra work.
        if (resp.isNotNullOrEmpty() && checkLogin()) {
            LepAdvertisementDialog(this, true, resp, object : LepAdvertisementDialog.AdvertisementListener {
                override fun closeListener() {
                }
            }).show()
        }
    }

    override fun onDestroy() {
        // The pending ad request is cancelled before teardown, and the WebSocketService started in
        // initData is stopped afterwards.
        adDisposable?.dispose()
        super.onDestroy()
        stopService(Intent(this, WebSocketService::class.java))
    }

    override fun onBackPressed() {
        // Back finishes this activity directly instead of using the default handling.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenBusMsg(msg: MainTabEvent) {
        viewPager?.currentItem = msg.type
    }

    override fun getSizeInDp(): Float {
        return 750f
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }
}
