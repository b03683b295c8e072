/*
 * Drives the login screen, which offers phone-and-password sign-in and WeChat authorization.
 * Sign-in leads either to the main screen or to account binding. Typing in either field re-runs an
 * input check that turns the login button on or off. A valid tap sends Des3Util-encoded
 * credentials to mCommonService.login. WeChat sign-in sends an authorization request through the
 * SDK, then waits for an EventLogin on the main thread. It exchanges the returned message for a
 * WechatRes and posts a signed device envelope to wxLogin. Both success paths store the token and
 * user info, then finish this activity. The isFirst flag blocks duplicate WeChat callbacks until a
 * failure resets it.
 */
package com.cyvalia.lenapp.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.UserInfo
import com.cyvalia.api.entity.login.WechatRes
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startMainActivity
import com.cyvalia.common.constant.startRegisterActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.event.login.EventLogin
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.ClearUserInfo
import com.cyvalia.common.kt.LoginOut
import com.cyvalia.common.kt.LoginOut2
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.saveUserInfo
import com.cyvalia.common.kt.showPrivacyAndTermsZh
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.asyncHttpClient.GetWeChatInfo
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.log.KLogUtil
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.util.version.APKVersionCodeUtils
import com.cyvalia.lenapp.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login_len.*

import me.jessyan.autosize.AutoSizeCompat

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginLenActivity : BaseActivity(), View.OnClickListener {
    /**
     * Lets only one type-0 WeChat event start a token exchange at a time. It is set false in
     * OnEvent. It is set back to true when the exchange yields null or wxLogin fails, so the user
     * can retry.
     */
    var isFirst = true
    override fun onBindLayout(): Int = R.layout.activity_login_len
    override fun initView() {
        getContext().ClearUserInfo()  //清除用户信息缓存
        setStatusBarLight()   //默认白底，黑字
        // Fills the fields from the last login. remember_phone is written on every password login
        // and on a WeChat login with status 1. rember_password is non-empty only if "save
        // password" was ticked.
        val phone = SharedPrefUtils.getInstance(getContext()).getString("remember_phone")//获取历史登录手机号
        val pwd = SharedPrefUtils.getInstance(getContext()).getString("rember_password")//缓存账号登录密码
        et_phone.setText(phone)
        et_pwd.setText(pwd)
        // Restoring a saved password ticks the checkbox and works out the button state right away.
        // The user can then log in without typing.
        if(pwd != ""){
            cb_save_pwd.isChecked = true
            checkInputInfo()
        }
        // The default of -1 matches no branch, so a normal launch does neither logout call.
        when (intent.getIntExtra("LoginOutAndClear", -1)) {
            0 -> this.LoginOut()
            1 -> this.LoginOut2()
        }
    }

    override fun initData() {
        tv_cancel.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_no_account.setOnClickListener(this)
        tv_now_register.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        iv_wechat.setOnClickListener(this)
        cb_agree.setOnClickListener(this)
        tv_privacy_terms_agree.setOnClickListener(this)
        cb_save_pwd.setOnClickListener(this)
        tv_save_pwd.setOnClickListener(this)
        this.showPrivacyAndTermsZh(tv_privacy_terms_agree)
        var currentVersionName = APKVersionCodeUtils.getVerName(this)
        tv_version.text = lelConsts.MarkVersion + currentVersionName + ".20260922 | Powered by SampleSoft"
        // Both fields run the same checkInputInfo on every edit. The button state therefore always
        // reflects the current phone and password together.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun afterTextChanged(s: Editable?) {}

        })
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            //忽略登录按钮
            R.id.tv_cancel -> {
                // NEW_TASK together with CLEAR_TASK puts the main screen at the base of a fresh
                // task, so Back cannot return to login.
                ARouter.getInstance().build(startMainActivity(this))
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                finish()
            }
            //没有账号，立即注册
            R.id.tv_no_account, R.id.tv_now_register -> {
                if (!cb_agree.isChecked) {
                    toast(getString(R.string.login_pl_agree_privacy_terms))
                    return
                }
                ARouter.getInstance().build(startRegisterActivity(this))
                    .withString("phone", et_phone.text.toString().trim())
                    .withString("sendType", "register_for_xiaofan").withInt("type", 0).navigation()
            }
            //忘记密码
            R.id.tv_forget_password -> {
                ARouter.getInstance().build(startRegisterActivity(this))
                    .withString("phone", et_phone.text.toString().trim())
                    .withString("sendType", "password_for_xiaofan").withInt("type", 2).navigation()
            }
            //登录
            R.id.tv_login -> {
                val phone = et_phone.text.toString().trim()
                val pwd = et_pwd.text.toString().trim()
                // The keyboard is hidden before the checks, so a toast shown by any early return
                // is not covered.
                HideKeySebort()
                if (!cb_agree.isChecked) {
                    toast(getString(R.string.login_pl_agree_privacy_terms))
                    return
                }
                // tv_login is only enabled once checkInputInfo passes, so these empty checks
                // mostly guard the agreement path and trimmed input.
                if (phone.isEmpty()) {
                    toast(getString(R.string.login))
                    return
                }
                if (pwd.isEmpty()) {
                    toast(getString(R.string.login_pwd_limit))
                    return
                }
                val jsonObject = JSONObject()
                jsonObject.put("accountType", "phone")
                jsonObject.put("appType", "1")
                jsonObject.put("phoneNumber", Des3Util.encode(phone))
                jsonObject.put("pwd", Des3Util.encode(pwd))
                // The phone is always remembered. The password is stored only while the save box
                // is ticked; otherwise an empty string is written, which clears any earlier saved
                // password.
                SharedPrefUtils.getInstance(getContext()).putString("remember_phone", phone) //保存手机号
                SharedPrefUtils.getInstance(this).putString("rember_password", if (cb_save_pwd.isChecked) pwd else "") //保存密码
                login(jsonObject)
            }
            //微信一键登录
            R.id.iv_wechat -> {
                if (!cb_agree.isChecked) {
                    toast(getString(R.string.login_pl_agree_privacy_terms))
                    return
                }
                if (!ConfigApplication.getInstance().isWXAppInstalled()) {
                    toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                    return
                }
                LoginByWeChart()

            }
        }
    }

    /*登录接口请求*/
    private fun login(jsonObject: JSONObject) {
        // AssembleRequestBady wraps the credentials, and the result is sent as a UTF-8 JSON body.
        // The RxAdapter transformers set the threading and error mapping for the call.
        val b = getContext().AssembleRequestBady(jsonObject)
        val rqbady = b.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.login(rqbady).compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                // Every failure shows the same generic toast. The stored phone and password from
                // the click handler are not rolled back.
                override fun onError(e: Throwable) {
                    KLogUtil.isEmpty("onError:$e")
                    this@LoginLenActivity.toast("登录失败")
                }

                override fun onNext(t: Any) {
                    // The response is treated as a UserInfo. The token is always stored.
                    // Corporation data and user info are cached only when the server returned
                    // them.
                    val userInfo = t as UserInfo //返回数据对象
                    SharedPrefStuUtils.getInstance(this@LoginLenActivity.getContext()).putString("studentToken_v2", userInfo.getToken())
                    if (userInfo.getStudentCorporationon() != null)
                    {
                        StringTUtils.putCachePrf("corporationInformation", userInfo.getStudentCorporationon(),
                            SharedPrefStuUtils.getInstance(this@LoginLenActivity.getContext()).getPref())
                    }
                    if (userInfo.getApiBsStudentOut() != null) {
                        this@LoginLenActivity.saveUserInfo(userInfo)
                    }
                    ARouter.getInstance().build(startMainActivity(this@LoginLenActivity))
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation()
                    finish()
                }
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
            })
    }
    //微信一键登录
    private fun LoginByWeChart() {
        // WeChat is started only after the user confirms in the dialog. Cancelling just dismisses
        // it.
        CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(R.string.xiaofan_to_wechat), { dialog, comfirm ->
            dialog.dismiss()
            if (comfirm) {
                // The loading indicator stays up until OnEvent gets a null response, or until
                // wxLogin completes or fails.
                showLoading()
                //微信第三方
                val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
                wxapi.registerApp("YOUR_WECHAT_APP_ID")
                if (!wxapi.isWXAppInstalled) {
                    toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                    return@CommomDialogText
                }
                // The SDK returns the authorization result asynchronously; this screen receives it
                // as an EventLogin with type 0 in OnEvent.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo"
                wxapi.sendReq(req)
            }
        }).show()
    }

    /*微信登录回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEvent(eventLogin: EventLogin) {
        // Type 0 carries the WeChat login message used to fetch an access token. Type 1 only
        // closes this screen.
        if (eventLogin.getMsgLoginType() == 0) { //微信登录回调
            if (isFirst) {
                isFirst = false
                val getWeChatInfo = GetWeChatInfo(this)
                // A null response means the token or user-info fetch failed. isFirst is reset and
                // loading hidden so a new attempt can go through.
                getWeChatInfo.getAccessToken(eventLogin.getLoginMsg()) { response -> //获取用户信息
                    if (response != null) {
                        wechatLogin(response)
                    } else {
                        isFirst = true
                        hideLoading()
                    }
                }
            }
        } else if (eventLogin.getMsgLoginType() == 1) {
            finish()
        }
    }

    /*微信授权后调用登录接口*/
    private fun wechatLogin(response: WechatRes) {
        val brand = Build.BRAND //手机厂商
        val model = Build.MODEL //手机型号
        val jsonObject = com.alibaba.fastjson.JSONObject()
        // The stored token is included, encoded, only when present, so a first-time user sends no
        // token field.
        if (ConfigApplication.getInstance().pUserToken.isNotNullOrBlank()) {
            jsonObject["token"] = Des3Util.encode(ConfigApplication.getInstance().pUserToken)
        }
        jsonObject["source"] = "ANDROID"
        jsonObject["deviceUUID"] = StringTUtils.getUUID()
        jsonObject["oaid"] = ConfigApplication.getInstance().pDeviceUUID
        jsonObject["androidId"] = ConfigApplication.getInstance().pAndroidId
        jsonObject["uuid"] = ConfigApplication.getInstance().pLocalStorageInfo
        jsonObject["deviceTerminal"] = "$brand $model"
        jsonObject["deviceVersion"] = Build.VERSION.RELEASE
        jsonObject["appVersion"] = APKVersionCodeUtils.getVerName(this)
        jsonObject["publishId"] = "YOUR_PUBLISH_ID"
        jsonObject["appType"] = "2"
        jsonObject["language"] = AppUtils.getSysTemLalanguage(this)
        // The timestamp is stored once and read back from jsonObject when signing. This keeps the
        // sent value and the signed value the same.
        jsonObject["timestamp"] = System.currentTimeMillis().toString()
        jsonObject["area"] = "CN"
        // UID is the student guid as a string when a user is cached, otherwise an empty string.
        val UID = if (ConfigApplication.getInstance().pUserInfo != null) ConfigApplication.getInstance().pUserInfo?.getStudentGuid().toString() else ""
        jsonObject["UID"] = UID
        // The signature is an MD5 over a fixed field order. The shape is
        // "appVersion=<ver>&publishId=<id>&source=ANDROID&timestamp=<ms>", followed by "@" and the
        // salt. Changing a field value or the order changes the sign.
        val sign = AppUtils.md5("appVersion=" + APKVersionCodeUtils.getVerName(this) + "&publishId=" + jsonObject["publishId"] + "&source=ANDROID" + "&timestamp=" + jsonObject["timestamp"] + "@YOUR_SIGN_SALT")
        jsonObject["sign"] = sign
        // The WechatRes from the token exchange goes inside the envelope under data.
        jsonObject["data"] = response

        val b = jsonObject.toString()
        val rqbady = b.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.wxLogin(rqbady).compose(RxAdapter.schedulersTransformer()).compose(RxAdapter.exceptionTransformer()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Any) {
                val userInfo = t as UserInfo //返回数据对象
                SharedPrefStuUtils.getInstance(this@LoginLenActivity.getContext()).putString("studentToken_v2", userInfo.getToken())
                if (userInfo.getStudentCorporationon() != null)
                {
                    StringTUtils.putCachePrf("corporationInformation", userInfo.getStudentCorporationon(),
                        SharedPrefStuUtils.getInstance(this@LoginLenActivity.getContext()).getPref())
                }
                if (userInfo.getApiBsStudentOut() != null) {
                    this@LoginLenActivity.saveUserInfo(userInfo)
                }
                // Status 1 means the WeChat account already has a linked phone login. That phone
                // is remembered and the saved password cleared, since no password was used. Any
                // other status opens the bind screen with the unionid instead.
                if (userInfo.getLoginStatus() == 1) {
                    SharedPrefUtils.getInstance(this@LoginLenActivity.getContext()).putString("remember_phone", userInfo.getBsStudent().contactPhone)
                    SharedPrefUtils.getInstance(this@LoginLenActivity.getContext()).putString("rember_password", "") //保存密码
                    ARouter.getInstance().build(startMainActivity(this@LoginLenActivity)).withFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()

                } else {
                    //绑定账号页面
                    ARouter.getInstance().build("/len/BindAccountLenActivity").withSerializable("unionid", userInfo.getUnionid()).navigation()
                }
                // This activity closes on both branches, so the bind screen does not return here
                // on Back.
                finish()
            }

            // Resetting isFirst lets the next WeChat event try again.
            override fun onError(e: Throwable) {
                isFirst = true
                hideLoading()
                this@LoginLenActivity.toast("登录失败")
            }

            override fun onComplete() {
                hideLoading()
            }
        })
    }

    private fun checkInputInfo() {
        // The trim removes spaces and control characters, anything at or below U+0020.
        val pwd = et_pwd.text.toString().trim { it <= ' ' }
        // Passwords are limited to 1–20 characters. For example, a 21-character password disables
        // the button whatever its content.
        if (pwd.isEmpty() || pwd.length > 20) {
            setBtnChangeUi(false)
            return
        }
        // The password needs at least one ASCII letter and one digit, in either order. "abc123"
        // and "1a" pass; "abcdef" and "123456" fail.
        if (pwd.matches(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*".toRegex())) {
            val phone = et_phone.text.toString().trim { it <= ' ' }
            // The phone must be exactly 11 characters and start with "1". "13800000000" passes;
            // "2380000000" fails on both counts. Digits themselves are not checked.
            if (phone.length == 11 && phone.startsWith("1")) {
                setBtnChangeUi(true)
            } else {
                setBtnChangeUi(false)
            }
        } else {
            setBtnChangeUi(false)
        }
    }

    /**
     * The early returns skip redundant work when the button is already in the requested state.
     * This matters because checkInputInfo runs on every keystroke.
     */
    private fun setBtnChangeUi(isCanClick: Boolean) {
        if (isCanClick) {
            if (tv_login.isEnabled) {
                return
            }
            // Enabling sets isEnabled before the main-colour background. Disabling sets the grey
            // background before clearing isEnabled.
            tv_login.isEnabled = true
            tv_login.setBackgroundResource(com.cyvalia.common.R.drawable.solid_btn_main_r25)
        } else {
            if (!tv_login.isEnabled) {
                return
            }
            tv_login.setBackgroundResource(com.cyvalia.common.R.drawable.solid_btn_gray_r25)
            tv_login.isEnabled = false
        }
    }

    /*隐藏软件盘*/
    private fun HideKeySebort() {
        // The keyboard is closed against each field's window token when the input method is
        // active.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(et_phone.windowToken, 0)
            imm.hideSoftInputFromWindow(et_pwd.windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getResources(): Resources { //主线程下按 AutoSize 配置转换密度
        val res = super.getResources()
        // Density is converted only on the main thread, using a 1280 dp design width. Calls from
        // other threads get the resources unchanged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(res, getSizeInDp(), isBaseOnWidth())
        }
        return res
    }

    /**
     * 1280 is the design size in dp. Because isBaseOnWidth returns true, AutoSize treats it as the
     * screen width.
     */
    override fun getSizeInDp(): Float = 1280f

    override fun isBaseOnWidth(): Boolean = true
}
