/*
 * Shows the user's profile screen. On every resume it reads the logged-in user from the
 * application-wide store and fills in the avatar, nickname, sex icon and masked phone, or hides
 * those views when logged out. All registered views share one onClick. That handler sends
 * logged-out users to login and otherwise opens an ARouter path, with the order rows placed behind
 * a verification dialog. Logout and cache clearing both confirm through a text dialog first. Cache
 * clearing deletes folders on a worker thread, then posts to the main-thread handler to hide the
 * loading indicator, using File fields that initView must already have set.
 */
package com.cyvalia.xiaofan.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.event.msg.EventBusMsgs
import com.cyvalia.common.kt.Logout
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.SpanUtils
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.cache.ClearCache
import com.cyvalia.common.util.cache.GlideCacheUtil
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.util.version.APKVersionCodeUtils
import com.cyvalia.xiaofan.R
import org.greenrobot.eventbus.EventBus
import java.io.File

class MyFragment : BaseFragment(), View.OnClickListener {

    /**
     * Message code that the handler treats as "hide the loading indicator"; a message with any
     * other what value is ignored.
     */
    private  val What_Loading_Hide: Int = 1
    /**
     * Folder path for downloaded units, built in initView by appending a folder name to
     * BOOKDOWNLOAD_PATH; downFileStrPic is built the same way for pictures.
     */
    var downFileStr: String? = null
    var downFileStrPic: String? = null
    /**
     * The app's cache directory as a File; it stays null when the fragment has no context at
     * initView time.
     */
    var cacheFile: File? = null
    /**
     * downFileBook and downFilePic are the folders that the cache-clearing worker deletes, so both
     * must be set by initView before that dialog can be confirmed.
     */
    var downFileBook: File? = null
    var downFilePic: File? = null
    /**
     * Refreshed only in the logged-in branch of setUserData; both keep their last values while
     * logged out.
     */
    private var preNoticeAmount: SharedPreferences? = null
    private var badgeCount: Int = 0
    private var info: StudentInfo? = null

    override fun onBindLayout(): Int {
        return R.layout.fragment_my
    }

    /**
     * Bound to the main looper so hideLoading runs on the UI thread even though alertDialog sends
     * the message from a background thread.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == What_Loading_Hide) {
                hideLoading()
            }
        }
    }

    override fun initData() {

    }

    /**
     * Builds the download paths, the version label and the clickable agreement text; it runs once
     * per view creation, unlike setUserData, which runs on every resume.
     */
    override fun initView(view: View) {
        //下载目录名称
        downFileStr = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit"
        downFileStrPic = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic"

        // Label is MarkVersion, then the installed version name, then a fixed suffix.
        requireView().findViewById<TextView>(R.id.tv_version).text = lelConsts.MarkVersion + APKVersionCodeUtils.getVerName(context) + ".20260922"
        cacheFile = context?.cacheDir?.path?.let { File(it) }
        // downFileStr was assigned just above, so the File is built from a non-null path.
        downFileBook = File(downFileStr)
        downFilePic = File(downFileStrPic)

        // 服务协议与隐私政策链接
        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_me_service_privacy))
            .append(getString(R.string.my_privacy)).setClickSpan(object : ClickableSpan() {
                // First span opens the web screen on the HTMLWEB_AG page; the second span below
                // opens HTMLWEB_PR.
                override fun onClick(widget: View) {
                    ARouter.getInstance().build(startWebActivity(mActivity)).withString("url", lelConsts.HTMLWEB_AG).navigation()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Drops the default link underline so each link shows only the red color
                    // applied right after it.
                    ds.isUnderlineText = false
                }
            }).setForegroundColor(resources.getColor(R.color.red_CC0000)).append(" | ").append(getString(R.string.my_service_protocol))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ARouter.getInstance().build(startWebActivity(mActivity)).withString("url", lelConsts.HTMLWEB_PR).navigation()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }).setForegroundColor(resources.getColor(R.color.red_CC0000)).create()
    }

    /**
     * Every view registered here is routed through the single onClick below, which checks login
     * before looking at the id.
     */
    override fun initListener() {
        super.initListener()
        requireView().findViewById<ImageView>(R.id.iv_msg).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_set).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_editor).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_quit).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.llAllOrder).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llNeedPay).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llHasCloseOrder).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llDoneOrder).setOnClickListener(this)

        requireView().findViewById<FrameLayout>(R.id.fl_me_coupon).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_other_supervise).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_unlock_record).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_my_practice).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_shipping_address).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_clear_cache).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_user_help).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_want_feedback).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_me_about).setOnClickListener(this)

        // onClick ignores this id, so a tap through this listener does nothing whatever the login
        // state.
        requireView().findViewById<TextView>(R.id.tv_me_service_privacy).setOnClickListener(this)
    }

    /**
     * Refreshing on resume lets the header reflect changes made on the login, edit-profile or
     * avatar screens after returning to this tab.
     */
    override fun onResume() {
        super.onResume()
        setUserData()
    }

    private fun setUserData() {
        // Logged out: the quit row becomes a login prompt, and the sex icon, phone and nickname
        // are hidden, while the avatar keeps whatever it last showed.
        if (!checkLogin(mActivity)) {
            requireView().findViewById<TextView>(R.id.tv_tvQuit).text = getString(R.string.home_pl_login)
            requireView().findViewById<ImageView>(R.id.ic_sex).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_center_name).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_tvQuit).text = getString(com.cyvalia.common.R.string.exit_account)
            requireView().findViewById<ImageView>(R.id.ic_sex).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_center_name).visibility = View.VISIBLE
            // If no user info is stored, the method returns with the views already made visible
            // but still holding their previous contents.
            info = ConfigApplication.instance.pUserInfo
            if (info == null) {
                return
            }
            // Only sex value 2 selects the woman icon; any other value, including 0 or an unknown
            // code, shows the man icon.
            if (info!!.sex == 2) {
                requireView().findViewById<ImageView>(R.id.ic_sex).setImageResource(R.mipmap.ico_woman)
            } else {
                requireView().findViewById<ImageView>(R.id.ic_sex).setImageResource(R.mipmap.ico_man)
            }
            requireView().findViewById<TextView>(R.id.tv_center_name).text = info?.nickName
            // DiskCacheStrategy.ALL keeps both the source image and the circle-cropped result on
            // disk, so later resumes can load the avatar from cache.
            Glide.with(this).load(info!!.headPortrait).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(requireView().findViewById(R.id.iv_avatar))
            // 手机号中间四位打码显示; a phone shorter than 7 (or none) is shown as it is
            val phone = info!!.contactPhone.orEmpty()
            // For example, "13812345678" becomes "138" + "****" + "5678", since substring(7) keeps
            // everything from index 7 onward.
            requireView().findViewById<TextView>(R.id.tv_phone).text =
                if (phone.length >= 7) phone.substring(0, 3) + "****" + phone.substring(7) else phone
            // Unread-notice count from the "NoticeAmount" key, defaulting to 0 when the key is
            // absent or when there is no activity to read preferences from.
            preNoticeAmount = activity?.getSharedPreferences("PreNoticeAmount", Context.MODE_PRIVATE)
            badgeCount = if (preNoticeAmount != null) {
                preNoticeAmount!!.getInt("NoticeAmount", 0)
            } else {
                0
            }
        }
    }

    /**
     * Login is checked before the other view ids. Any tap while logged out opens the login screen,
     * except on the agreement text, whose links handle their own taps.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_me_service_privacy) {
            return
        }
        if (!checkLogin(mActivity)) {
            ARouter.getInstance().build(startLoginActivity(mActivity)).navigation()
        } else {
            when (v?.id) {
                R.id.iv_msg -> ARouter.getInstance().build("/user/MsgPageActivity").navigation()
                R.id.iv_set -> ARouter.getInstance().build("/user/UserSetActivity").navigation()
                R.id.iv_editor -> ARouter.getInstance().build("/user/UpdateUserInfoActivity").navigation()
                R.id.iv_avatar -> ARouter.getInstance().build("/user/ModifierHeadActivity").navigation()
                // Logout asks for confirmation; the dialog is dismissed on either choice, and only
                // on confirm are the cleanup and Logout run.
                R.id.ll_quit -> {
                    var dialog: CommomDialogText? = null
                    dialog = CommomDialogText(activity, R.style.dialog, getString(R.string.dialog_out_login)) { dialog, confirm ->
                        dialog?.dismiss()
                        if (confirm) {
                            // Lesson files are deleted before the event is posted, so subscribers
                            // reacting to it find the folder already gone.
                            StringTUtils.deleteDirectory(lelConsts.ONLINELESSON_FILE(activity)) //清空整个课表
                            val msgs = EventBusMsgs()
                            // Type -1 is posted to all EventBus subscribers before Logout runs,
                            // while the activity is still alive.
                            msgs.setMsgTyple(-1)
                            EventBus.getDefault().post(msgs)
                            // Sets a flag in shared preferences so the library refresh it names is
                            // forced on the next check.
                            SharedPrefUtils.getInstance(activity).putBoolean("FocusUpdateLibrary",true)
                            activity?.let { it1 -> it1.Logout() }
                        }
                    }
                    dialog.setPositiveButton(getString(R.string.dialog_sure))
                    dialog.show()
                }

                // 我的订单
                com.cyvalia.lenapp.R.id.llAllOrder -> {
                    // Navigation happens only in onPass, so closing the dialog without passing
                    // leaves the user on this screen.
                    VerificationDialog(requireActivity(), object : VerificationDialog.PassListener {
                        override fun onPass() {
                            // The index picks the order-list tab: 0 for all orders, 1 for unpaid,
                            // 2 for closed and 3 for done, matching the four order rows.
                            ARouter.getInstance().build("/user/MyOrderListsActivity").withInt("index",0).navigation()
                        }
                    }).show()
                }

                com.cyvalia.lenapp.R.id.llNeedPay -> {
                    VerificationDialog(requireActivity(), object : VerificationDialog.PassListener {
                        override fun onPass() {
                            ARouter.getInstance().build("/user/MyOrderListsActivity").withInt("index",1).navigation()
                        }
                    }).show()
                }

                com.cyvalia.lenapp.R.id.llHasCloseOrder -> {
                    VerificationDialog(requireActivity(), object : VerificationDialog.PassListener {
                        override fun onPass() {
                            ARouter.getInstance().build("/user/MyOrderListsActivity").withInt("index",2).navigation()
                        }
                    }).show()
                }

                com.cyvalia.lenapp.R.id.llDoneOrder -> {
                    VerificationDialog(requireActivity(), object : VerificationDialog.PassListener {
                        override fun onPass() {
                            ARouter.getInstance().build("/user/MyOrderListsActivity").withInt("index",3).navigation()
                        }
                    }).show()
                }

                // 优惠券
                R.id.fl_me_coupon -> {
                    ARouter.getInstance().build("/user/CouponActivity").navigation()
                }

                // 我要监督
                com.cyvalia.user.R.id.fl_me_other_supervise -> {
                    ARouter.getInstance().build("/user/PutonFileActivity").navigation()
                }

                // 已解锁记录
                R.id.fl_me_unlock_record -> {
                    ARouter.getInstance().build("/book/MyUnlockedActivity").navigation()
                }

                // 我的练习
                com.cyvalia.lenapp.R.id.fl_me_my_practice -> {
                    ARouter.getInstance().build("/lesson/WrongListActivity").navigation()
                }

                // 收货地址
                R.id.fl_me_shipping_address -> {
                    ARouter.getInstance().build("/user/MyHarvestAddressActivity").navigation()
                }

                // 清理缓存
                R.id.fl_me_clear_cache -> {
                    // Cache clearing goes through a confirmation dialog rather than starting
                    // immediately.
                    alertDialog()
                }

                // 用户帮助
                R.id.fl_me_user_help -> {
                    ARouter.getInstance().build("/user/UserHelpActivity").navigation()
                }

                // 我有意见反馈
                R.id.fl_me_want_feedback -> {
                    // Feedback goes through requestCustomer instead of an ARouter path.
                    requestCustomer(mActivity, "5,1",true);
                }

                // 关于我们
                R.id.fl_me_about -> {
                    ARouter.getInstance().build("/user/AboutAppActivity").navigation()
                }
            }
        }
    }

    /**
     * Confirming deletes cached and downloaded content; cancelling only dismisses the dialog.
     */
    private fun alertDialog() {
        var dialog: CommomDialogText? = null
        dialog = CommomDialogText(activity, R.style.dialog, getString(R.string.dialog_clear_cache)) { dialog, confirm ->
            dialog.dismiss()
            if (confirm == true) {
                // The Message is created on the UI thread and filled in by the worker after the
                // deletions finish.
                val message = Message()
                // The activity is read once, so every cleanup step and cache utility receives the
                // same reference even if the fragment detaches mid-run.
                val ctx = activity
                showLoading()
                // File deletion runs off the main thread so large folders do not freeze the screen
                // while the loading indicator is shown.
                Thread {
                // One try block covers every step, so the first step that throws skips all the
                // later deletions and cache clears.
                try {
                    ClearCache.cleanInternalCache(ConfigApplication.instance.applicationContext)
                    ClearCache.deleteDirWihtFile(downFileBook) //清空书
                    ClearCache.deleteDirWihtFile(downFilePic) //清空图片
                    ClearCache.deleteDirWihtFile(File(lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest")) //清空练习测试内容
                    ClearCache.deleteDirWihtFile(File(lelConsts.BOOKDOWNLOAD_PATH + "lepResouse/downloadpdf/")) //清空pdf内容
                    ClearCache.deleteDirWihtFile(File(lelConsts.ONLINELESSON_FILE(ctx))) //清空整个课表
                    // Clears the lesson folder again through deleteFolderFile after
                    // deleteDirWihtFile has already removed it.
                    ClearCache.deleteFolderFile(lelConsts.ONLINELESSON_FILE(ctx), true)
                    GlideCacheUtil.getInstance().clearImageAllCache(ctx)
                    ProxyVideoCacheManager.clearAllCache(ctx)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                message.what = What_Loading_Hide
                // Deletion runs on a worker thread before the message is sent, so the loading
                // indicator stays up for the whole cleanup plus 2000 ms. It is hidden even when a
                // step threw.
                handler.sendMessageDelayed(message, 2000)
                }.start()
            }
        }
        // The same confirm-button text is used as in the logout dialog; show is called only after
        // the button is configured.
        dialog.setPositiveButton(getString(R.string.dialog_sure))
        dialog.show()
    }
}
