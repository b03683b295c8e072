/*
 * Runs the main screen: a three-tab bottom bar whose tab fragments are created on demand into one
 * container, a user header, and buttons for scanning, customer service, upgrades and membership.
 * initView wires the listeners, selects tab 0 and fills the header. initData then checks for an
 * upgrade, queries membership, starts WebSocketService for a logged-in user and may request an
 * advertisement. EventBus events on the main thread refresh the header or switch tabs. Other code
 * can push, replace, hide or remove tagged fragments over the same container, either directly or
 * through the current tab. currentIndex and the fragments array are the state that every tab
 * method reads.
 */
package com.cyvalia.lenapp.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.api.entity.lep.VersionInfo
import com.cyvalia.api.entity.vip.VipInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.tool.webSocket.WebSocketService
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startSweepAddActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.LepAdvertisementDialog
import com.cyvalia.common.dialog.UpdateDialog
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.TimeUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.util.version.CommonCheckVersion
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.fargment.BookRackLenFragment
import com.cyvalia.lenapp.fargment.HomeLenFragment
import com.cyvalia.lenapp.fargment.MyLenFragment
import com.cyvalia.lenapp.fargment.SearchLibraryLenFragment

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main_len.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainLenActivity : BaseActivity(), View.OnClickListener {

    private var homeFragment: HomeLenFragment? = null
    private var bookFragment: BookRackLenFragment? = null
    private var myFragment: MyLenFragment? = null
    /**
     * -1 means no tab is shown yet, so the first setSelectIndex call matches nothing and has
     * nothing to hide.
     */
    private var currentIndex = -1
    /**
     * Kept so onDestroy can cancel an advertisement request that is still in flight.
     */
    private var adDisposable: Disposable? = null

    /**
     * Built on first read from the three fields, which are null at that point, so every slot
     * starts empty. setSelectIndex fills a slot the first time its tab is chosen. Positions 0, 1
     * and 2 match the order of btnArray, btnImgArray and btnTipArray.
     */
    val fragments: Array<BaseFragment?> by lazy {
        arrayOf(homeFragment, bookFragment, myFragment)
    }

    // === 版本升级 ===
    private var versionInfo: VersionInfo? = null

    /**
     * The position of a view in this array is its tab index. onClick matches the clicked view
     * against it to find the index to pass to setSelectIndex.
     */
    private val btnArray: Array<ViewGroup> by lazy {
        arrayOf(btn_home, btn_book, btn_me)
    }

    private val btnImgArray: Array<ImageView> by lazy {
        arrayOf(iv_home, iv_book, iv_me)
    }

    private val btnTipArray: Array<TextView> by lazy {
        arrayOf(tv_home_tip, tv_book_tip, tv_me_tip)
    }

    override fun isBaseOnWidth(): Boolean = true

    /**
     * The first matching screen check wins, so the order matters. Two different checks and the
     * fallback all give 1280f.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.isSeeWo()) {
            1280f
        } else if (ConfigApplication.instance.isBD_S8Rate()) {
            1120f
        } else if (ConfigApplication.instance.is7_5Rate()) {
            1075f
        } else if (ConfigApplication.instance.is34_25Rate()) {
            1280f
        } else if (ConfigApplication.instance.is4_3Rate()) {
            1024f
        } else {
            1280f
        }
    }

    /**
     * Checks stop at the first match, so a device passing several checks gets the earliest layout.
     * isBD_S8Rate and is7_5Rate share one layout, and only a device failing every check gets the
     * 16:10 layout.
     */
    override fun onBindLayout(): Int {
        return if (ConfigApplication.instance.isSeeWo()) {
            R.layout.activity_main_len_16_9
        } else if (ConfigApplication.instance.isBD_S8Rate()) {
            R.layout.activity_main_len_7_5
        } else if (ConfigApplication.instance.is7_5Rate()) {
            R.layout.activity_main_len_7_5
        } else if (ConfigApplication.instance.is34_25Rate()) {
            R.layout.activity_main_len_34_25
        } else if (ConfigApplication.instance.is4_3Rate()) {
            R.layout.activity_main_len
        } else if (ConfigApplication.instance.is16_9Rate()) {
            R.layout.activity_main_len_16_9
        } else {
            R.layout.activity_main_len_16_10
        }
    }

    /**
     * Each layout chosen in onBindLayout is expected to contain every view referenced here,
     * because the synthetic properties are used without null checks.
     */
    override fun initView() {
        // 登录相关
        ivHead.setOnClickListener(this)
        tvName.setOnClickListener(this)

        // 底部Tab
        btn_home.setOnClickListener(this)
        btn_book.setOnClickListener(this)
        btn_me.setOnClickListener(this)
        iv_scan.setOnClickListener(this)
        iv_kefu.setOnClickListener(this)
        
        // 版本升级
        v_update.setOnClickListener(this)
        
        // 会员
        iv_vip.setOnClickListener(this)

        // Runs before the header is filled so the home tab is visible from the start. Because
        // currentIndex is still -1, nothing is hidden first.
        setSelectIndex(0)

        // With no user, the header block and membership icon are hidden and the name shows the
        // login prompt. Otherwise Glide loads the avatar circular, and only isMember equal to 1
        // gives the colored icon; null or any other value gives the gray one.
        val pUserInfo = ConfigApplication.instance.pUserInfo
        if (pUserInfo == null) {
            ivHead.setImageResource(com.cyvalia.common.R.drawable.ic_default_avatar_gray)
            tvName.text = getString(R.string.home_login_registration)
            iv_vip.visibility = View.GONE
            ivHead.visibility = View.GONE
            fl_Head.visibility = View.GONE
        } else {
            iv_vip.visibility = View.VISIBLE
            fl_Head.visibility = View.VISIBLE
            ivHead.visibility = View.VISIBLE
            tvName.text = pUserInfo.nickName
            Glide.with(this).load(pUserInfo.headPortrait)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(ivHead)

            // 根据会员状态设置图标
            iv_vip.setImageResource(
                if (pUserInfo.isMember != null && pUserInfo.isMember == 1) {
                    com.cyvalia.common.R.drawable.ic_svip_len
                } else {
                    com.cyvalia.common.R.drawable.ic_svip_gray
                }
            )
        }
    }

    override fun initData() {
        checkVersion()
        queryVipStatus()  // 检查会员状态
        // 会员状态推送（长连接），收到后更新用户的会员状态
        ConfigApplication.instance.pUserInfo?.let { startService(Intent(this, WebSocketService::class.java).putExtra("studentGuidData", it.studentGuid)) }

        //广告
        if (!ConfigApplication.instance.isAppLaunched) {
            // Set before the date check, so the advertisement is requested at most once per
            // process, even when this activity is recreated.
            ConfigApplication.instance.isAppLaunched = true
            //未达到当日的展示限制，展示图片
            val showTime = SharedPrefUtils.getInstance(this).getString("AdvertisementLimit")
            val nowDate = TimeUtils.getYMdTime(System.currentTimeMillis())
            // The stored day string is compared with today's formatted date. A missing value or a
            // different day triggers the request; a value equal to today suppresses it.
            if (showTime == null || showTime != nowDate) {
                getSmartAdvertisement()
            }
        }

    }

    override fun onClick(v: View?) {
        // Every click, including a tab button, first requires a login. Without one, the login
        // route opens and the clicked action is dropped.
        if (!checkLogin(this)) {
            ARouter.getInstance()
                .build(startLoginActivity(this))
                .navigation()
        } else {
            val viewId = v?.id
            // Finds the clicked view's position in btnArray (0 for btn_home); the return leaves
            // onClick once it is found.
            if (viewId == R.id.btn_home) {
                btnArray.forEachIndexed { index, b ->
                    if (v == b) {
                        setSelectIndex(index)
                        return
                    }
                }
            } else if (viewId == R.id.btn_book || viewId == R.id.btn_me) {
                // Same lookup: btn_book gives 1 and btn_me gives 2.
                if (checkLogin(this)) {
                    btnArray.forEachIndexed { index, b ->
                        if (v == b) {
                            setSelectIndex(index)
                            return
                        }
                    }
                }
            } else if (viewId == R.id.iv_scan) {
                // The scanner route opens only after the verification dialog reports a pass
                // through onPass.
                VerificationDialog(this, object : VerificationDialog.PassListener {
                    override fun onPass() {
                        ARouter.getInstance()
                            .build(startSweepAddActivity(this@MainLenActivity))
                            .navigation()
                    }
                }).show()
            } else if (viewId == R.id.iv_kefu) {
                requestCustomer("1,5")
            } else if (viewId == R.id.v_update) {
                // 显示版本更新对话框
                versionInfo?.let {
                    showVersionDialog(it)
                }
            } else if (viewId == R.id.iv_vip) {
                // 会员续费/开通
                val vipUrl: String? = lelConsts.HUIYAUN_IPAD
                
                ARouter.getInstance().build(startWebActivity(this))
                    .withString("url", vipUrl)
                    .withInt("immersionHeader", 1)
                    .withInt("backButtonStyle", 1)
                    .withInt("rightButtonStyle", 1)
                    .withBoolean("canRefresh", false)
                    .navigation()
            }
        }

    }

    /**
     * 刷新用户数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoEvent(event: RefreshUserInfoEvent) {
        // This query is asynchronous, so the icon updates later in onNext, while the name and
        // avatar below change at once.
        queryVipStatus()
        // Without a user nothing changes, so views hidden in initView stay hidden.
        val userInfo = ConfigApplication.instance.pUserInfo ?: return
        iv_vip.visibility = View.VISIBLE
        fl_Head.visibility = View.VISIBLE
        ivHead.visibility = View.VISIBLE
        tvName.text = userInfo.nickName
        Glide.with(this).load(userInfo.headPortrait)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(ivHead)
    }

    /**
     *  切换底部导航
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenBusMsgMainTable(event: MainTabEvent) {
        // event.type is read as a tab index: 0, 1 or 2 selects that tab, and any other value
        // matches no button and is ignored.
        btnArray.forEachIndexed { index, b ->
            if (event.type == index) {
                setSelectIndex(index)
                return
            }
        }
    }

    override fun onBackPressed() {
        // Closes the activity at once, whatever fragments are currently shown over the tabs.
        finish()
    }

    override fun onDestroy() {
        // Cancels a pending advertisement request so its response never reaches showAdvertisement.
        // The WebSocket service started in initData is stopped after super.onDestroy.
        adDisposable?.dispose()
        super.onDestroy()
        stopService(Intent(this, WebSocketService::class.java))
    }

    /**
     * 查询会员状态
     */
    private fun queryVipStatus() {
        // An empty JSONObject is wrapped as the request body. This subscription is not stored, so
        // onDestroy does not cancel it.
        mCommonService.queryVipStatus(GetRequestBody(this, JSONObject()))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                // dataDecode turns the response text into VipInfo; a null result ends the callback
                // with nothing changed.
                override fun onNext(resp: Any) {
                    val vipInfo: VipInfo = dataDecode(
                        this@MainLenActivity,
                        resp.toString(),
                        VipInfo::class.java
                    ) ?: return

                    // 更新本地用户信息
                    val userInfo = ConfigApplication.instance.pUserInfo
                    // The status is copied onto the shared user and written back to
                    // ConfigApplication, so later reads of pUserInfo see it. With no user, null is
                    // written back and nothing changes.
                    userInfo?.memType = vipInfo.memType
                    userInfo?.isMember = vipInfo.vipStatus
                    ConfigApplication.instance.pUserInfo = userInfo

                    // 更新会员图标
                    iv_vip.setImageResource(
                        if (vipInfo.vipStatus == 1) {
                            com.cyvalia.common.R.drawable.ic_svip_len
                        } else {
                            com.cyvalia.common.R.drawable.ic_svip_gray
                        }
                    )
                }

                override fun onComplete() {
                }

                // Errors are ignored, which leaves the icon as initView set it.
                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * 检查版本更新
     */
    private fun checkVersion() {
        val helper = CommonCheckVersion(context)
        helper.checkUpdata(true, object : CommonCheckVersion.OnVersionCallBack {
            // A non-null version is saved for later v_update clicks, the badge is shown and the
            // dialog opens at once. A null version changes nothing.
            override fun onVersionSuccess(version: VersionInfo?) {
                if (version != null) {
                    versionInfo = version
                    // 显示更新角标
                    v_update?.visibility = View.VISIBLE
                    // 自动弹出更新对话框
                    showVersionDialog(versionInfo!!)
                }
            }

            // On error the badge is hidden and versionInfo stays null, so a v_update click shows
            // nothing.
            override fun onVersionError() {
                // 隐藏更新角标
                v_update?.visibility = View.GONE
            }
        })
    }

    /**
     * 显示版本更新对话框
     */
    private fun showVersionDialog(vInfo: VersionInfo) {
        // Building and showing the dialog are wrapped together, so any exception is logged under
        // TAG instead of propagating.
        try {
            val update = UpdateDialog(
                this,
                com.cyvalia.common.R.style.dialog,
                vInfo,
                object : UpdateDialog.OnCloseListener {
                    override fun onClick(dialog: Dialog?, confirm: Boolean) {
                        if (confirm) {
                            // A confirm opens the link through ACTION_VIEW; a null or empty
                            // linkUrl falls back to a fixed address. A non-confirm click does
                            // nothing here.
                            val uri = if (!android.text.TextUtils.isEmpty(vInfo.linkUrl)) {
                                Uri.parse(vInfo.linkUrl)
                            } else {
                                Uri.parse("https://apk.example/download/app.apk")
                            }
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }
                }
            )
            // Not cancelable, so the back key and outside touches do not dismiss it.
            update.setCancelable(false)
            update.show()
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
    }

    private fun getSmartAdvertisement() {

        var jsonObject = JSONObject()
        jsonObject.put("type", "1")

        mCommonService.getSmartAdvertisement(GetRequestBody(this@MainLenActivity, jsonObject))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // Saved so onDestroy can cancel this request.
                    adDisposable = d
                }

                override fun onNext(resp: Any) {
                    // A response that arrives while the activity is finishing or destroyed is
                    // dropped instead of opening a dialog.
                    if (isFinishing || isDestroyed) return
                    // The response must already be an ArrayList; its element type is not checked
                    // at runtime.
                    var arrBanner = resp as ArrayList<BannerInfo>
                    showAdvertisement(arrBanner)
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * The dialog appears only for a non-empty list and a logged-in user; its close callback does
     * nothing more.
     */
    private fun showAdvertisement(resp: ArrayList<BannerInfo>) {
        if (resp.isNotNullOrEmpty()) {
            if (checkLogin(this)) {
                LepAdvertisementDialog(this, true, resp, object : LepAdvertisementDialog.AdvertisementListener {
                    override fun closeListener() {

                    }

                }).show()
            }
        }
    }

    /**
     * Marks the image and tip at currentIndex as selected and clears the others. With currentIndex
     * 1, only iv_book and tv_book_tip are selected, so this must run after currentIndex is
     * updated.
     */
    private fun resetBtn() {
        btnImgArray.forEachIndexed { index, b ->
            b.isSelected = index == currentIndex
        }
        btnTipArray.forEachIndexed { index, b ->
            b.isSelected = index == currentIndex
        }
    }

    /**
     * Hides the current tab and shows the target in one transaction. On the first call with index
     * 0, currentIndex is -1 so nothing is hidden; slot 0 is empty, so a HomeLenFragment is
     * created, stored, added to fl_fragment and shown; then currentIndex becomes 0.
     */
    private fun setSelectIndex(index: Int) {
        try {
            // Reselecting the visible tab returns at once, so the tab is neither hidden nor added
            // again.
            if (currentIndex == index) return
            val transaction = supportFragmentManager.beginTransaction()
            val length = fragments.size
            // The range check skips hiding when currentIndex is -1, and a fragment that is not
            // added is not hidden.
            if (currentIndex in 0 until length) {
                fragments[currentIndex]?.takeIf {
                    it.isAdded
                }?.also {
                    transaction.hide(it)
                }
            }
            // Any index other than 0 or 1 builds a MyLenFragment. An index outside 0 to 2 throws
            // on the array read, and the catch below only logs it, leaving currentIndex unchanged.
            val fragment = fragments[index] ?: run {
                when (index) {
                    0 -> HomeLenFragment()
                    1 -> BookRackLenFragment()
                    else -> MyLenFragment()
                }
            }.also {
                fragments[index] = it
            }
            // A tab that has left the container, for example through replaceFragment, reports
            // isAdded false and is added again rather than only shown.
            if (!fragment.isAdded) {
                transaction.add(R.id.fl_fragment, fragment).show(fragment)
            } else {
                transaction.show(fragment)
            }
            // State loss is allowed so that an event-driven switch after onSaveInstanceState does
            // not throw. currentIndex is updated only after this commit call.
            transaction.commitAllowingStateLoss()
            currentIndex = index
            resetBtn()
        } catch (e: Exception) {
            Log.i(TAG, "setSelectIndex: ${e.message}")
        }
    }

    /**
     * 添加Fragment
     */
    fun addFragment(tag: String) {
        // Only "SearchLibraryLenFragment" maps to its own class; any other tag creates a
        // HomeLenFragment stored under that tag.
        val fragment = when (tag) {
            "SearchLibraryLenFragment" -> {
                SearchLibraryLenFragment()
            }
            else -> {
                HomeLenFragment()
            }
        }
        // An existing fragment with the same tag is removed first, in its own transaction, so
        // repeated calls leave a single instance. The new fragment is added over the tab
        // fragments, which stay in the container.
        val f = supportFragmentManager.findFragmentByTag(tag)
        if (f != null) {
            removeFragment(tag)
        }

        supportFragmentManager.beginTransaction()
            .add(R.id.fl_fragment, fragment, tag)
            .show(fragment)
            .commit()
    }

    fun addChildFragment(tag: String, args: Bundle? = null) {
        // Forwards the call to the visible tab: tabs 0 and 2 handle it and tab 1 ignores it.
        // currentIndex must be between 0 and 2, since -1 makes the array read throw.
        val fragment = fragments[currentIndex] ?: return
        when (currentIndex) {
            0 -> {
                fragment as HomeLenFragment
                fragment.addFragment(tag)
            }
            2 -> {
                fragment as MyLenFragment
                fragment.addFragment(tag)
            }
        }
    }

    /**
     * 替换Fragment
     */
    fun replaceFragment(tag: String) {

        // Uses the same tag-to-class mapping as addFragment.
        val fragment = when (tag) {
            "SearchLibraryLenFragment" -> {
                SearchLibraryLenFragment()
            }
            else -> {
                HomeLenFragment()
            }
        }

        // replace removes every fragment in fl_fragment, tab fragments included. setSelectIndex
        // adds a tab back when it is next switched to.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_fragment, fragment, tag)
            .show(fragment)
            .commit()
    }

    fun replaceChildFragment(tag: String, args: Bundle? = null) {
        // Works like addChildFragment, but also forwards args to the tab's replaceFragment.
        val fragment = fragments[currentIndex] ?: return
        when (currentIndex) {
            0 -> {
                fragment as HomeLenFragment
                fragment.replaceFragment(tag, args)
            }
            2 -> {
                fragment as MyLenFragment
                fragment.replaceFragment(tag, args)
            }
        }
    }

    /**
     * 隐藏Fragment
     */
    fun hideFragment(tag: String) {
        // The tag must already be registered: a missing fragment makes the cast fail, because null
        // cannot be cast to a non-null type. A tag other than the search one must belong to a
        // HomeLenFragment.
        val fragment = when (tag) {
            "SearchLibraryLenFragment" -> {
                supportFragmentManager.findFragmentByTag(tag) as SearchLibraryLenFragment
            }
            else -> {
                supportFragmentManager.findFragmentByTag(tag) as HomeLenFragment
            }
        }
        supportFragmentManager.beginTransaction()
            .hide(fragment)
            .commit()
    }

    /**
     * 移除Fragment
     */
    fun removeFragment(tag: String) {
        // Follows the same lookup rule as hideFragment, but commits allowing state loss.
        val fragment = when (tag) {
            "SearchLibraryLenFragment" -> {
                supportFragmentManager.findFragmentByTag(tag) as SearchLibraryLenFragment
            }
            else -> {
                supportFragmentManager.findFragmentByTag(tag) as HomeLenFragment
            }
        }
        supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    fun removeChildFragment(tag: String) {
        // Forwards to tab 0 or 2 like addChildFragment; tab 1 ignores the call.
        val fragment = fragments[currentIndex] ?: return
        when (currentIndex) {
            0 -> {
                fragment as HomeLenFragment
                fragment.removeFragment(tag)
            }
            2 -> {
                fragment as MyLenFragment
                fragment.removeFragment(tag)
            }
        }
    }

}
