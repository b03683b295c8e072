/*
 * Edits the user's nickname and sex. The form is first filled from the cached user info in
 * ConfigApplication, together with avatar, masked phone, version text and service/privacy links.
 * Saving checks both fields, posts nickName and sex to the student-info service, and on success
 * writes them back into the cached user info and posts a RefreshUserInfoEvent. The sex field is
 * the shared state: initView seeds it from the cache, the bottom dialog changes it, and 0 means no
 * choice yet. onRefreshUserInfoEvent reloads the avatar from the cache whenever that event reaches
 * this fragment.
 */
package com.cyvalia.lenapp.fargment

import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.ButtomDialog
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.SpanUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.version.APKVersionCodeUtils
import com.cyvalia.lenapp.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class UpdateUserInfoFragment: BaseFragment() {
    /**
     * 0 means unset; 1 and 2 come from the cache or the picker, and saving refuses 0.
     */
    private var sex = 0
    /**
     * Set from the trimmed input when saving and read again in the success callback to update the
     * cache.
     */
    private var nickName:String? = null

    override fun onBindLayout(): Int = R.layout.fragment_update_user_info

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tv_version).text = lelConsts.MarkVersion + APKVersionCodeUtils.getVerName(context) + ".20260922"
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // Building the request JSON can throw JSONException; it is printed and the save is
            // dropped.
            try {
                saveRegistInfo()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivHead).setOnClickListener {
            // The avatar is changed on a separate screen; its result comes back through
            // RefreshUserInfoEvent.
            ARouter.getInstance().build("/len/ModifierHeadLenActivity").navigation()
        }
        requireView().findViewById<FrameLayout>(R.id.rlInputSex).setOnClickListener { onSexPicker() }
        // Without cached user info the method stops here, leaving the form empty and sex at 0,
        // though the click listeners above are already attached.
        val pUserInfo = ConfigApplication.getInstance().pUserInfo?:return
        requireView().findViewById<EditText>(R.id.etInputName).setText(pUserInfo.nickName)
        // A stored 1 or 2 is shown and kept; any other value leaves sex at 0, so saving asks for a
        // choice.
        if (pUserInfo.sex == 1){
            requireView().findViewById<TextView>(R.id.tvInputSex).text = getString(com.cyvalia.user.R.string.update_userinfo_prince)
            sex = 1
        }else if (pUserInfo.sex == 2){
            sex = 2
            requireView().findViewById<TextView>(R.id.tvInputSex).text = getString(com.cyvalia.user.R.string.update_userinfo_princess)
        }
        // Only 2 gets the ic_gril icon; any other value, including 0, gets ic_boy.
        if (pUserInfo.sex == 2){
            requireView().findViewById<ImageView>(R.id.icSex).setImageResource(com.cyvalia.common.R.drawable.ic_gril)
        }else{
            requireView().findViewById<ImageView>(R.id.icSex).setImageResource(com.cyvalia.common.R.drawable.ic_boy)
        }
        requireView().findViewById<TextView>(R.id.tvName).text = pUserInfo.nickName
        // Loads the avatar cropped to a circle and keeps both source and result in Glide's disk
        // cache.
        Glide.with(this)
            .load(pUserInfo.headPortrait)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(requireView().findViewById<ImageView>(R.id.ivHead))
        // Example: "12345678901" becomes "123****8901". A phone shorter than 7 (or none) is shown as
        // it is.
        val phone = pUserInfo.contactPhone.orEmpty()
        requireView().findViewById<TextView>(R.id.tvPhone).text = if (phone.length >= 7) phone.substring(0,3) + "****" + phone.substring(7) else phone
        // Builds one text with two links separated by " | ", each opening the web screen with its
        // own URL constant, both in the main colour.
        SpanUtils.with(requireView().findViewById(R.id.tv_service_privacy))
            .append(getString(com.cyvalia.common.R.string.me_service))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ARouter.getInstance().build(startWebActivity(mActivity))
                        .withString("url", lelConsts.HTMLWEB_AG)
                        .navigation()
                }
                // Removing the underline keeps the links looking like plain coloured text.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .setForegroundColor(resources.getColor(com.cyvalia.common.R.color.color_main))
            .append(" | ")
            .append(getString(com.cyvalia.common.R.string.me_privacy))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ARouter.getInstance().build(startWebActivity(mActivity))
                        .withString("url", lelConsts.HTMLWEB_PR)
                        .navigation()
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .setForegroundColor(resources.getColor(com.cyvalia.common.R.color.color_main))
            .create()
    }

    override fun initData() {
    }

    /**
     * Runs on the main thread and reloads only the avatar from the cached user info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoEvent(event: RefreshUserInfoEvent) {
        Glide.with(this).load(ConfigApplication.getInstance().pUserInfo?.headPortrait).circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.ivHead))
    }
    /**
     * Trimming with it <= ' ' removes spaces and control characters at both ends. The name is
     * checked before sex; each failed check shows a toast and returns before any loading or
     * request.
     */
    private fun saveRegistInfo() {
        nickName = requireView().findViewById<EditText>(R.id.etInputName).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showToast(getString(com.cyvalia.user.R.string.complete_regist_hint_nickname))
            return
        }
        if (sex == 0) {
            ToastUtil.showToast(getString(com.cyvalia.user.R.string.complete_regist_hint_sex))
            return
        }
        // onError and onComplete both hide this indicator.
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("nickName", nickName)
        jsonObject.put("sex", sex)
        mCommonService.postStudentCompleteInfo(GetRequestBody(mActivity, jsonObject))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object:Observer<Any>{
                override fun onSubscribe(d: Disposable) {

                }

                // Copies the values just sent into the cached user info, stores it back, and
                // notifies listeners with a RefreshUserInfoEvent built from 1 before updating this
                // panel's header.
                override fun onNext(t:Any) {
                    var pUserInfo = ConfigApplication.getInstance().pUserInfo!!
                    pUserInfo.nickName = nickName
                    pUserInfo.sex = sex
                    ConfigApplication.getInstance().pUserInfo = pUserInfo
                    EventBus.getDefault().post(RefreshUserInfoEvent(1))
                    mActivity.toast("修改成功")
                    // The panel may have been closed while the request ran; the saved profile is
                    // kept, and only this panel's own views are skipped.
                    if (view == null) return
                    // Redraws the header icon and name from the updated cache, with the same
                    // 2-versus-other icon rule as initView.
                    if (pUserInfo.sex == 2){
                        requireView().findViewById<ImageView>(R.id.icSex).setImageResource(com.cyvalia.common.R.drawable.ic_gril)
                    }else{
                        requireView().findViewById<ImageView>(R.id.icSex).setImageResource(com.cyvalia.common.R.drawable.ic_boy)
                    }
                    requireView().findViewById<TextView>(R.id.tvName).text = pUserInfo.nickName
                    Glide.with(mActivity)
                        .load(pUserInfo.headPortrait)
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(requireView().findViewById<ImageView>(R.id.ivHead))
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }

            })

    }
    /**
     * Opens a bottom dialog where boy sets sex to 1 and girl sets 2, each updating the label and
     * closing. Cancel closes and leaves sex unchanged. The header icon is not touched here; it
     * changes only after a successful save.
     */
    fun onSexPicker() {
        val buttomDialog = ButtomDialog(mActivity, com.cyvalia.user.R.layout.dialog_sex, false, true)
        val TV_BOY: TextView
        val TV_GIRL: TextView
        val TV_CANCEL: TextView
        TV_BOY = buttomDialog.findViewById(com.cyvalia.user.R.id.tv_boy)
        TV_GIRL = buttomDialog.findViewById(com.cyvalia.user.R.id.tv_girl)
        TV_CANCEL = buttomDialog.findViewById(com.cyvalia.user.R.id.tv_concel)
        buttomDialog.show()
        TV_BOY.setOnClickListener {
            sex = 1
            requireView().findViewById<TextView>(R.id.tvInputSex).text = getString(com.cyvalia.user.R.string.update_userinfo_prince)
            buttomDialog.dismiss()
        }
        TV_GIRL.setOnClickListener {
            sex = 2
            requireView().findViewById<TextView>(R.id.tvInputSex).text = getString(com.cyvalia.user.R.string.update_userinfo_princess)
            buttomDialog.dismiss()
        }
        TV_CANCEL.setOnClickListener {
            buttomDialog.dismiss()
        }
    }
}
