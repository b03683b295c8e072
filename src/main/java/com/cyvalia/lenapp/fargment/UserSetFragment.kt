/*
 * Lets the user switch message push on or off and start the password-change or account-deletion
 * flows. The push switch is loaded from the cached user info in ConfigApplication, and each user
 * toggle sends the new status to the server through openPush. On success the cached user info
 * takes the new status. On failure the switch is flipped back, and the isFail flag stops that
 * reversal from sending a second request. Both buttons need a bound contact phone, and they open
 * the same register screen with a different sendType and type.
 */
package com.cyvalia.lenapp.fargment

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startRegisterActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.lenapp.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_set.*

import org.json.JSONObject

/**
 * 设置界面
 */
class UserSetFragment : BaseFragment(), View.OnClickListener {

    /**
     * Filled from ConfigApplication's pUserInfo the first time either flow needs it, then reused
     * on later clicks.
     */
    private var info: StudentInfo? = null
    /**
     * 1 means push on and 0 means off; it is what UploadMessage sends and what onNext writes back
     * to the cached user info.
     */
    private var pushStatus: Int = 0
    private var isFail = false//修改消息推送是否失败

    override fun onBindLayout(): Int = R.layout.fragment_set

    override fun initView(view: View?){
        fl_change_password.setOnClickListener(this)
        fl_delete_account.setOnClickListener(this)
    }

    override fun initData() {
        // The switch is set before its listener is attached, so showing the stored value sends no
        // request; with no user info the method returns and the switch never gets a listener.
        ConfigApplication.instance.pUserInfo?.let {
            swhChoose.isChecked = it.pushStatus == 1
        } ?: return
        swhChoose.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                pushStatus = 1
            } else {
                pushStatus = 0
            }
            // isFail is true only while onError flips the switch back: the listener then resets
            // pushStatus to the old value, sends nothing and clears the flag.
            if (!isFail) UploadMessage()
            isFail= false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_change_password -> {
                if (info == null) {
                    info = ConfigApplication.instance.pUserInfo
                }
                info?.let {
                    // Both flows need a bound contact phone; without one the user only sees a
                    // toast.
                    if (TextUtils.isEmpty(it.contactPhone)) {
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.no_bind_phone_lp_binding))
                        return
                    }
                    // sendType "password_for_xiaofan" and type 1 pick the password-change mode;
                    // account deletion uses "cancellation_for_xiaofan" and 3.
                    ARouter.getInstance().build(startRegisterActivity(mActivity as Context))
                            .withString("phone", it.contactPhone)
                            .withString("sendType", "password_for_xiaofan")
                            .withInt("type", 1)
                            .navigation()
                } ?: return
            }
            R.id.fl_delete_account -> {
                // The dialog setup calls Context.getColor(int), which exists only from API 23 (M);
                // on older devices the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ShowDialogCancellation()
                }
            }
        }
    }

    private fun ShowDialogCancellation() {
        val dialog = CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_cancellation_account)) { dialog, isSure ->
            dialog.dismiss()
            // Navigation only happens after the user confirms; cancelling just closes the dialog.
            if (isSure) {
                if (info == null) {
                    info = ConfigApplication.instance.pUserInfo
                }
                info?.run {
                    if (TextUtils.isEmpty(contactPhone)) {
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.no_bind_phone_lp_binding))
                        return@run
                    }
                    ARouter.getInstance().build(startRegisterActivity(mActivity as Context))
                            .withString("phone", contactPhone)
                            .withString("sendType", "cancellation_for_xiaofan")
                            .withInt("type", 3)
                            .navigation()
                }
            }
        }
        dialog.setSubmitResultTextColor(mActivity.getColor(com.cyvalia.common.R.color.color_red))
        dialog.setPositiveButton(getString(com.cyvalia.common.R.string.delete))
        dialog.show()
    }

    private fun UploadMessage() {
        showLoading()
        val `object` = JSONObject()
        `object`.put("pushStatus", pushStatus)
        // The body carries only the pushStatus field, for example {"pushStatus":1} after turning
        // the switch on.
        mCommonService.openPush(GetRequestBody(mActivity, `object`))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Any) {
                        // The cached user info is updated only after the server accepts the change
                        // and is then assigned back to pUserInfo.
                        ConfigApplication.instance.pUserInfo.apply {
                            this?.pushStatus = this@UserSetFragment.pushStatus
                        }.let {
                            ConfigApplication.instance.pUserInfo = it
                        }
                    }

                    override fun onError(e: Throwable) {
                        isFail = true
                        // onComplete is not called after an error, so restore the state here
                        hideLoading()
                        // A panel closed while the request ran has no switch left to reverse.
                        if (view == null) return
                        // Example: the user turns push on (pushStatus 1) and the request fails, so
                        // the switch is set to false; the listener sets pushStatus to 0 and sends
                        // nothing.
                        swhChoose.isChecked = pushStatus != 1
                    }

                    override fun onComplete() {
                        // Reached only when the stream ends without an error, so the loading shown
                        // in UploadMessage is hidden here on success.
                        hideLoading()
                        if (isFail) {
                            swhChoose.isChecked = pushStatus != 1
                        }
                    }
                })

    }
}
