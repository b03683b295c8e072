/*
 * Shows the signed-in user's profile header and a side menu whose entries each load a child page
 * into the `fl_fragment` container. `initView` wires the menu and `initData` fills the header from
 * the user info held by `ConfigApplication`. `initData` also opens the user-info page when no
 * child page exists yet. A click goes through `onClick`, which highlights one entry with
 * `resetBtn` and then calls `addFragment`, routes to an activity or calls `requestCustomer`. Child
 * pages are created, found and dropped by string tag, so `addFragment`, `replaceFragment`,
 * `hideFragment` and `removeFragment` must use the same tag for the same page type. A
 * `RefreshUserInfoEvent` of type 1 reruns `initData` to rebind the header.
 */
package com.cyvalia.lenapp.fargment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.lenapp.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyLenFragment: BaseFragment(), View.OnClickListener {

    /**
     * Profile snapshot taken from `ConfigApplication` on each `initData`; it stays null when no
     * user is loaded.
     */
    private var info: StudentInfo? = null
    /**
     * Notice count read from preferences in `initData`, 0 when missing or when there is no
     * activity.
     */
    private var badgeCount: Int = 0

    /**
     * Private preferences file "PreNoticeAmount", opened from the host activity.
     */
    private var preNoticeAmount: SharedPreferences? = null

    override fun onBindLayout(): Int = R.layout.fragment_my_len

    /**
     * This is the first use of `btnArray`, so the lazy lookup runs here, once the fragment's view
     * exists.
     */
    override fun initView(view: View) {
        btnArray.forEach { it.setOnClickListener(this) }
    }

    /**
     * With no user info this returns at once, so the header keeps its layout defaults, the notice
     * count is not read and no child page is opened.
     */
    override fun initData() {
        info = ConfigApplication.instance.pUserInfo
        if(info==null){
            return
        }
        // Any `sex` value other than 2 gets the boy icon, including 0 or unset values.
        if (info!!.sex == 2) {//女
            requireView().findViewById<ImageView>(R.id.ivSex).setImageResource(com.cyvalia.common.R.drawable.ic_gril)
        } else {
            requireView().findViewById<ImageView>(R.id.ivSex).setImageResource(com.cyvalia.common.R.drawable.ic_boy)
        }
        requireView().findViewById<TextView>(R.id.tv_center_name).text = info?.nickName
        // Glide ties the load to this fragment's lifecycle, crops the avatar to a circle and
        // caches both source and transformed images on disk.
        Glide.with(this).load(info!!.headPortrait)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(requireView().findViewById<ImageView>(R.id.iv_show_img))
        // An 11-digit number such as 13812345678 shows as 138****5678, keeping the first 3 and the
        // last 4. A phone shorter than 7 (or none) is shown as it is.
        val contactPhone = info!!.contactPhone.orEmpty()
        // At exactly 7 characters, "1234567" becomes "123****", because `substring(7)` is empty.
        val phone = if (contactPhone.length >= 7) contactPhone.substring(0, 3) + "****" + contactPhone.substring(7) else contactPhone
        requireView().findViewById<TextView>(R.id.user_info).text = phone

        // `activity` may be null after detach, and then both the preferences and the count fall
        // back to null and 0.
        preNoticeAmount = activity?.getSharedPreferences("PreNoticeAmount", Context.MODE_PRIVATE)
        badgeCount = preNoticeAmount?.getInt("NoticeAmount", 0) ?: 0

        // Checking for existing child pages keeps a refresh through `onRefreshUserInfoEvent` from
        // stacking another user-info page on every event; the first bind selects the user-info
        // entry as the default.
        if(childFragmentManager.fragments.size<=0){
            resetBtn(requireView().findViewById<ConstraintLayout>(R.id.clUserInfo))
            addFragment("UpdateUserInfoFragment")
        }
    }

    /**
     * The 14 menu containers are resolved once, on first access, and cached; `requireView()`
     * throws if this happens before the view is created or after it is destroyed.
     */
    val btnArray: Array<ViewGroup> by lazy { arrayOf<ViewGroup>(
        requireView().findViewById<ConstraintLayout>(R.id.clUserInfo),
        requireView().findViewById<LinearLayout>(R.id.rlMsg),
        requireView().findViewById<RelativeLayout>(R.id.rlOrder),
        requireView().findViewById<LinearLayout>(R.id.llSet),
        requireView().findViewById<FrameLayout>(R.id.fl_me_other_supervise), //其他监管
        requireView().findViewById<FrameLayout>(R.id.fl_me_unlock_record), //开锁记录
        requireView().findViewById<FrameLayout>(R.id.fl_me_shipping_address), //收货地址
        requireView().findViewById<FrameLayout>(R.id.fl_me_clear_cache),  //清除缓存
        requireView().findViewById<FrameLayout>(R.id.fl_me_coupon),  //优惠券
        requireView().findViewById<FrameLayout>(R.id.fl_me_user_help),  //使用帮助
        requireView().findViewById<FrameLayout>(R.id.fl_me_want_feedback),  //意见反馈
        requireView().findViewById<FrameLayout>(R.id.fl_me_about),  //关于我们
        requireView().findViewById<FrameLayout>(R.id.fl_tip_off_hotline),  //举报热线
        requireView().findViewById<FrameLayout>(R.id.fl_logout) //退出登录
    ) }

    /**
     * Exactly one entry ends up selected: the one identical (===) to `view`. For example,
     * `resetBtn(rlMsg)` selects `rlMsg` and its direct children and clears the other 13 and their
     * children. Grandchildren are not touched, and a `view` outside the array clears them all.
     */
    private fun resetBtn(view: ViewGroup) {
        btnArray.forEach {
            it.isSelected = view === it
            it.children.forEach { child ->
                child.isSelected = view === it
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id = v?.id
        when {
            id == R.id.clUserInfo ->{
                resetBtn(requireView().findViewById<ConstraintLayout>(R.id.clUserInfo))
                addFragment("UpdateUserInfoFragment")
            }
            id == R.id.rlMsg ->{
                resetBtn(requireView().findViewById<LinearLayout>(R.id.rlMsg))
                addFragment("MsgPageLenFragment")
            }
            id == R.id.rlOrder ->{
                resetBtn(requireView().findViewById<RelativeLayout>(R.id.rlOrder))
                addFragment("MyOrderListFragment")
            }
            id == R.id.llSet ->{
                resetBtn(requireView().findViewById<LinearLayout>(R.id.llSet))
                addFragment("UserSetFragment")
            }
            // This entry only moves the highlight; it opens nothing.
            id == R.id.fl_me_other_supervise ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_other_supervise))
            }
            id == R.id.fl_me_coupon ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_coupon))
                addFragment("MyCouponFragment")
            }
            id == R.id.fl_me_unlock_record ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_unlock_record))
                addFragment("MyUnlockedFragment")
            }
            id == R.id.fl_me_shipping_address ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_shipping_address))
                addFragment("HarvestAddressFragment")
            }
            id == R.id.fl_me_clear_cache ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_clear_cache))
                addFragment("ClearCacheFragment")
            }
            id == R.id.fl_me_user_help ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_user_help))
                // Opens a separate activity through the ARouter path instead of a child page, so
                // `fl_fragment` keeps its current content.
                ARouter.getInstance().build("/len/UserHelpLanActivity").navigation()
            }
            id == R.id.fl_me_want_feedback ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_want_feedback))
                // Hands off to the shared `requestCustomer` extension on the host activity with
                // fixed arguments; no child page is added.
                mActivity.requestCustomer("5,1",true)
            }
            id == R.id.fl_me_about ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_me_about))
                addFragment("AboutAppFragment")
            }
            // Like the supervise entry, this only changes the highlight.
            id == R.id.fl_tip_off_hotline ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_tip_off_hotline))
            }
            id == R.id.fl_logout ->{
                resetBtn(requireView().findViewById<FrameLayout>(R.id.fl_logout))
                addFragment("LogoutFragment")
            }
        }
    }

    /**
     * Delivered on the main thread because `initData` touches views. Other event types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoEvent(event: RefreshUserInfoEvent) {
        if(event.type==1){
            initData()
        }
    }

    /**
     * Each call builds a new instance. An unknown tag falls back to `HomeLenFragment` but is still
     * stored under the given tag, which `hideFragment` and `removeFragment` then expect to be a
     * `HomeLenFragment`.
     */
    fun addFragment(tag: String) {
        val fragment = when (tag) {
            "UpdateUserInfoFragment"->UpdateUserInfoFragment()
            "MyOrderListFragment"->MyOrderListFragment()
            "ClearCacheFragment"->ClearCacheFragment()
            "UserSetFragment"->UserSetFragment()
            "AboutAppFragment"->AboutAppFragment()
            "HarvestAddressEditFragment"->HarvestAddressEditFragment()
            "HarvestAddressFragment"->HarvestAddressFragment()
            "SearchLibraryLenFragment"->SearchLibraryLenFragment()
            "MyCouponFragment"->MyCouponFragment()
            "MsgPageLenFragment" -> MsgPageLenFragment()
            "MyUnlockedFragment" -> MyUnlockedFragment()
            "LogoutFragment" -> LogoutFragment()
            else -> HomeLenFragment()
        }
        // A second click on the same entry first removes the old page with that tag, so at most
        // one page per tag sits in the container. Pages under other tags stay added beneath the
        // new one.
        if (childFragmentManager.findFragmentByTag(tag) != null) { //拦截循环添加同一模块的fragment
            removeFragment(tag)
        }
        // The add is committed after the removal transaction above, and both are queued on the
        // same manager, so the old page is gone before the new one is attached.
        childFragmentManager
            .beginTransaction()
            .add(R.id.fl_fragment, fragment, tag)
            .show(fragment)
            .commit()
    }

    /**
     * Unlike `addFragment`, `replace` drops every page in `fl_fragment`, whatever its tag, before
     * adding the new one.
     */
    fun replaceFragment(tag: String, args: Bundle? = null) {
        val fragment = when (tag) {
            "UpdateUserInfoFragment"->UpdateUserInfoFragment()
            "MyOrderListFragment"->MyOrderListFragment()
            "ClearCacheFragment"->ClearCacheFragment()
            "UserSetFragment"->UserSetFragment()
            "AboutAppFragment"->AboutAppFragment()
            "HarvestAddressEditFragment"->HarvestAddressEditFragment()
            "HarvestAddressFragment"->HarvestAddressFragment()
            "SearchLibraryLenFragment"->SearchLibraryLenFragment()
            "MyCouponFragment"->MyCouponFragment()
            "MsgPageLenFragment" -> MsgPageLenFragment()
            "MyUnlockedFragment" -> MyUnlockedFragment()
            "LogoutFragment" -> LogoutFragment()
            else -> HomeLenFragment()
        }
        // Arguments are set before the commit, while the fragment is not yet attached; a null
        // `args` leaves it without arguments.
        fragment.arguments = args
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fl_fragment, fragment, tag)
            .show(fragment)
            .commit()
    }

    /**
     * The page for `tag` must already be added with the matching type: `as` to a non-null type
     * throws on a missing tag or a different class.
     */
    fun hideFragment(tag: String) {
        val fragment = when (tag) {

            "UpdateUserInfoFragment"->childFragmentManager.findFragmentByTag(tag) as UpdateUserInfoFragment
            "MyOrderListFragment"->childFragmentManager.findFragmentByTag(tag) as MyOrderListFragment
            "ClearCacheFragment"->childFragmentManager.findFragmentByTag(tag) as ClearCacheFragment
            "UserSetFragment"->childFragmentManager.findFragmentByTag(tag) as UserSetFragment
            "AboutAppFragment"->childFragmentManager.findFragmentByTag(tag) as AboutAppFragment
            "HarvestAddressEditFragment"->childFragmentManager.findFragmentByTag(tag) as HarvestAddressEditFragment
            "HarvestAddressFragment"->childFragmentManager.findFragmentByTag(tag) as HarvestAddressFragment
            "SearchLibraryLenFragment"->childFragmentManager.findFragmentByTag(tag) as SearchLibraryLenFragment
            "MyCouponFragment"->childFragmentManager.findFragmentByTag(tag) as MyCouponFragment
            "MsgPageLenFragment" -> childFragmentManager.findFragmentByTag(tag) as MsgPageLenFragment
            "MyUnlockedFragment" -> childFragmentManager.findFragmentByTag(tag) as MyUnlockedFragment
            "LogoutFragment" -> childFragmentManager.findFragmentByTag(tag) as LogoutFragment
            else -> childFragmentManager.findFragmentByTag(tag) as HomeLenFragment
        }
        // Hiding keeps the page added and its state kept; only its view stops showing.
        childFragmentManager
            .beginTransaction()
            .hide(fragment)
            .commit()
    }

    /**
     * The same precondition as `hideFragment` applies; `addFragment` only calls this after
     * `findFragmentByTag` returned non-null.
     */
    fun removeFragment(tag: String) {
        val fragment = when (tag) {
            "UpdateUserInfoFragment"->childFragmentManager.findFragmentByTag(tag) as UpdateUserInfoFragment
            "MyOrderListFragment"->childFragmentManager.findFragmentByTag(tag) as MyOrderListFragment
            "ClearCacheFragment"->childFragmentManager.findFragmentByTag(tag) as ClearCacheFragment
            "UserSetFragment"->childFragmentManager.findFragmentByTag(tag) as UserSetFragment
            "AboutAppFragment"->childFragmentManager.findFragmentByTag(tag) as AboutAppFragment
            "HarvestAddressEditFragment"->childFragmentManager.findFragmentByTag(tag) as HarvestAddressEditFragment
            "HarvestAddressFragment"->childFragmentManager.findFragmentByTag(tag) as HarvestAddressFragment
            "SearchLibraryLenFragment"->childFragmentManager.findFragmentByTag(tag) as SearchLibraryLenFragment
            "MyCouponFragment"->childFragmentManager.findFragmentByTag(tag) as MyCouponFragment
            "MsgPageLenFragment" -> childFragmentManager.findFragmentByTag(tag) as MsgPageLenFragment
            "MyUnlockedFragment" -> childFragmentManager.findFragmentByTag(tag) as MyUnlockedFragment
            "LogoutFragment" -> childFragmentManager.findFragmentByTag(tag) as LogoutFragment
            else -> childFragmentManager.findFragmentByTag(tag) as HomeLenFragment
        }
        // `commitAllowingStateLoss` lets the removal run even after the host's state has been
        // saved, where `commit` would throw; the removal may then be lost if that saved state is
        // restored.
        childFragmentManager
            .beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }

}
