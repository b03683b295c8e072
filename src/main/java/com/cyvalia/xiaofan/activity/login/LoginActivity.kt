/*
 * Signs a user in with a phone number and password or through WeChat authorization, stores the
 * returned token and user data, and then opens the main screen or an account-binding screen.
 * initView restores the remembered phone and password and may run a logout routine chosen by an
 * intent extra. initData wires the clicks and two text watchers that keep the login button enabled
 * only while checkInputInfo accepts both fields. The WeChat path spans several calls:
 * LoginByWeChart sends an SDK auth request, an EventLogin delivered on the main thread reaches
 * OnEvent, OnEvent passes its loginMsg to GetWeChatInfo.getAccessToken, and the resulting
 * WechatRes goes to wechatLogin. The isFirst flag is shared across these steps so that only one
 * exchange runs at a time.
 */
package com.cyvalia.xiaofan.activity.login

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
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.util.version.APKVersionCodeUtils
import com.cyvalia.xiaofan.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

import me.jessyan.autosize.AutoSizeCompat

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * describe：登录页面
 */
@Suppress("DEPRECATION")
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * True while no WeChat token exchange is running. OnEvent sets it to false before starting
     * one. It is set back to true when getAccessToken yields null or when wechatLogin fails, so
     * the user can try again.
     */
    var isFirst = true

    override fun onBindLayout(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        // User info is cleared before the remembered fields are restored and before any logout
        // routine runs.
        ClearUserInfo(getContext())
        setStatusBarLight()
        val phone = SharedPrefUtils.getInstance(getContext()).getString("remember_phone")
        val pwd = SharedPrefUtils.getInstance(getContext()).getString("rember_password")
        et_phone.setText(phone)
        et_pwd.setText(pwd)
        // Only a saved password other than the empty string ticks cb_save_pwd and re-validates the
        // fields. The empty string is what onClick stores when the box is unchecked, so an empty
        // saved password leaves the box unchecked.
        if (pwd != "") {
            cb_save_pwd.isChecked = true
            checkInputInfo()
        }
        // The extra "LoginOutAndClear" picks the routine: 0 runs LoginOut, 1 runs LoginOut2, and a
        // missing extra (default -1) or any other value does nothing.
        val flag = intent.getIntExtra("LoginOutAndClear", -1)
        when (flag) {
            0 -> {
                LoginOut(this)
            }

            1 -> {
                LoginOut2(this)
            }

            else -> {

            }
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
        showPrivacyAndTermsZh(this, tv_privacy_terms_agree)
        // The label joins MarkVersion, the version name reported by APKVersionCodeUtils and a
        // fixed suffix.
        tv_version.text = lelConsts.MarkVersion + APKVersionCodeUtils.getVerName(this)+".20260922"
        //判断是否可以点击
        et_phone.addTextChangedListener(object : TextWatcher {
            //内容变化
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both watchers call checkInputInfo on every edit, so the button state always
                // reflects the current contents of both fields, not just the field being edited.
                checkInputInfo()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

        })
        et_pwd.addTextChangedListener(object : TextWatcher {
            //内容变化
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_login -> {
                // The checks run in order: agreement box, empty phone, empty password. The first
                // one that fails shows its toast and stops the login.
                val phone = et_phone.text.toString().trim()
                val pwd = et_pwd.text.toString().trim()
                HideKeySebort()
                if (!cb_agree.isChecked) {
                    toast(this, getString(R.string.login_pl_agree_privacy_terms))
                } else {
                    if (phone.isEmpty()) {
                        toast(this, getString(R.string.login))
                    } else if (pwd.isEmpty()) {
                        toast(this, getString(R.string.login_pwd_limit))
                    } else {
                        val entity = JSONObject()
                        entity.put("accountType", "phone")
                        entity.put("appType", "1")
                        // The request carries the Des3Util-encoded phone and password. The
                        // preferences below receive the trimmed text as typed. The password is
                        // saved only when cb_save_pwd is checked; otherwise the empty string is
                        // saved, which initView treats as no saved password.
                        val phoneEncode = Des3Util.encode(phone)
                        val pwdEncode = Des3Util.encode(pwd)
                        entity.put("phoneNumber", phoneEncode)
                        entity.put("pwd", pwdEncode)
                        SharedPrefUtils.getInstance(getContext())
                            .putString("remember_phone", phone)
                        SharedPrefUtils.getInstance(this).putString(
                            "rember_password",
                            if (cb_save_pwd.isChecked) pwd else ""
                        )
                        //接口登录
                        login(entity)
                    }
                }
            }

            // Behaves the same as tv_now_register. It opens the register route with the typed
            // phone, sendType "register_for_xiaofan" and type 0, after the agreement check.
            R.id.tv_no_account -> {
                if (!cb_agree.isChecked) {
                    toast(this, getString(R.string.login_pl_agree_privacy_terms))
                } else {
                    //注册
                    ARouter.getInstance().build(startRegisterActivity(this))
                        .withString("phone", et_phone.text.toString().trim())
                        .withString("sendType", "register_for_xiaofan")
                        .withInt("type", 0)
                        .navigation()
                }
            }

            R.id.tv_now_register -> {
                if (!cb_agree.isChecked) {
                    toast(this, getString(R.string.login_pl_agree_privacy_terms))
                } else {
                    //注册
                    ARouter.getInstance().build(startRegisterActivity(this))
                        .withString("phone", et_phone.text.toString().trim())
                        .withString("sendType", "register_for_xiaofan")
                        .withInt("type", 0)
                        .navigation()
                }
            }

            // Reuses the register route with sendType "password_for_xiaofan" and type 2. Unlike
            // registration, it does not require the agreement box.
            R.id.tv_forget_password -> {
                //忘记密码
                ARouter.getInstance().build(startRegisterActivity(this))
                    .withString("phone", et_phone.text.toString().trim())
                    .withString("sendType", "password_for_xiaofan")
                    .withInt("type", 2)
                    .navigation()
            }

            R.id.tv_cancel -> {
                // The main screen opens in a new, cleared task and this activity finishes, so Back
                // cannot return to the login screen.
                ARouter.getInstance().build(startMainActivity(this)).withFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                ).navigation()
                finish()
            }

            R.id.iv_wechat -> {
                if (!cb_agree.isChecked) {
                    toast(this, getString(R.string.login_pl_agree_privacy_terms))
                } else {
                    //微信登录
                    //判断是否安装微信
                    val isWX =
                        ConfigApplication.getInstance().isWXAppInstalled()
                    // This checks the install state through ConfigApplication before the dialog
                    // appears. LoginByWeChart checks again with the SDK after the user confirms.
                    if (!isWX) {
                        toast(this, getString(com.cyvalia.xiaofan.R.string.msg_uninstall_wechat))
                    } else {
                        LoginByWeChart()
                    }
                }
            }
        }
    }

    private fun login(obj: JSONObject) {
        // The JSON is wrapped by AssembleRequestBady and posted as a UTF-8 JSON body. The
        // RxAdapter transformers set the schedulers and map errors before the result reaches the
        // observer.
        val model =
            mCommonService.login(AssembleRequestBady(getContext(), obj).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
        model.compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    // The token is saved under studentToken_v2 first. Corporation info is cached
                    // only when studentCorporationon is present, and the full user info is saved
                    // only when apiBsStudentOut is present. After that, the main screen always
                    // opens in a cleared task.
                    val userInfo = t as UserInfo
                    SharedPrefStuUtils.getInstance(getContext())
                        .putString("studentToken_v2", userInfo.token)
                    // 是否是委培生
                    if (userInfo.studentCorporationon != null) {
                        //是委培生学生
                        StringTUtils.putCachePrf(
                            "corporationInformation",
                            userInfo.studentCorporationon,
                            SharedPrefStuUtils.getInstance(getContext()).getPref()
                        )
                    }
                    if (userInfo.apiBsStudentOut != null) {
                        saveUserInfo(this@LoginActivity, userInfo)
                    }
                    //注：登录成功之后直接进入主页面
                    ARouter.getInstance().build(startMainActivity(this@LoginActivity))
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                    finish()
                }

                override fun onError(e: Throwable) {
                    // On failure only a toast is shown. Nothing is stored, and the user stays on
                    // this screen.
                    toast(this@LoginActivity, "登录失败")
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * 微信登录部分的
     */
    private fun LoginByWeChart() {
        // A confirmation dialog comes first; cancelling only dismisses it. On confirm, loading is
        // shown, the app is registered with the SDK and a SendAuth request with scope
        // snsapi_userinfo is sent. The reply does not return here; it arrives later as an
        // EventLogin handled by OnEvent.
        CommomDialogText(
            this@LoginActivity,
            2131821581,
            getString(R.string.xiaofan_to_wechat)){ dialog, confirm ->
            dialog.dismiss()
            if (confirm) {
                showLoading()
                val api: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID")

                if (!api.isWXAppInstalled) {
                    toast(this, getString(com.cyvalia.xiaofan.R.string.msg_uninstall_wechat))
                } else {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo"
                    api.sendReq(req)
                }
            }
        }.show()
    }

    /**
     * msgLoginType 0 carries an auth result, and 1 means the user cancelled, which closes this
     * screen. Other types are ignored. While isFirst is false, further type-0 events are dropped.
     * If getAccessToken returns null, the flag is restored and loading is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEvent(eventLogin: EventLogin){
        if (eventLogin.msgLoginType == 0){
            if (isFirst){
                isFirst = false
                GetWeChatInfo(this).getAccessToken(eventLogin.loginMsg){
                    if (it != null) wechatLogin(it)
                    else {
                        isFirst = true
                        hideLoading()
                    }
                }
            }
        } else if (eventLogin.msgLoginType == 1){
            //登录取消
            finish()
        }
    }

    /**
     * Builds a fastjson body of device and app fields around the WeChat result. A token field is
     * added, Des3Util-encoded, only when pUserToken is not null or blank. UID is the stored
     * studentGuid as text, or empty when pUserInfo is null.
     */
    private fun wechatLogin(strVal: WechatRes) {
        val ANDROID_VERSION = Build.VERSION.RELEASE //系统版本号
        val BRAND = Build.BRAND // 品牌
        val MODEL = Build.MODEL //型号
        val deviceName = "$BRAND $MODEL"
        val requesBady = com.alibaba.fastjson.JSONObject()

        if (ConfigApplication.getInstance().pUserToken
                .isNotNullOrBlank()
        ) requesBady["token"] = Des3Util.encode(ConfigApplication.getInstance().pUserToken)
        requesBady["source"] = "ANDROID"
        requesBady["deviceUUID"] = StringTUtils.getUUID()
        requesBady["oaid"] = ConfigApplication.getInstance().pDeviceUUID
        requesBady["androidId"] = ConfigApplication.getInstance().pAndroidId
        requesBady["uuid"] = ConfigApplication.getInstance().pLocalStorageInfo
        requesBady["deviceTerminal"] = deviceName
        requesBady["deviceVersion"] = ANDROID_VERSION
        requesBady["appVersion"] = APKVersionCodeUtils.getVerName(this)
        requesBady["publishId"] = "4557013890008064"
        requesBady["appType"] = "2"
        requesBady["language"] = AppUtils.getSysTemLalanguage(this)
        requesBady["timestamp"] = System.currentTimeMillis().toString() + ""
        requesBady["area"] = "CN"
        var sign: String? = ""
        requesBady["UID"] = if (ConfigApplication.getInstance().pUserInfo != null) ConfigApplication.getInstance().pUserInfo?.studentGuid.toString()+"" else ""
        // The signature is the md5 of the pairs appVersion, publishId, source and timestamp,
        // joined as "k=v&…", followed by "@" and the salt constant. For example, with version 1.0
        // and timestamp 1700000000000, the input starts
        // "appVersion=1.0&publishId=4557013890008064&source=ANDROID&timestamp=1700000000000@". The
        // timestamp is read back from the body so that the body and the signature share the same
        // value.
        sign = AppUtils.md5(
            "appVersion=" + APKVersionCodeUtils.getVerName(this) + "&publishId=" + "4557013890008064" + "&source=" + "ANDROID" + "&timestamp=" + requesBady.getString(
                "timestamp"
            ) + "@" + "YOUR_SIGN_SALT"
        )
        requesBady["sign"] = sign
        // The WechatRes object is placed as is, and fastjson's toString serializes it as a nested
        // object in the request text.
        requesBady["data"] = strVal
        val model = mCommonService.wxLogin(
            requesBady.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )
        model.compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    var userInfo = t as UserInfo
                    SharedPrefStuUtils.getInstance(getContext())
                        .putString("studentToken_v2", userInfo.token)
                    // 是否是委培生
                    if (userInfo.studentCorporationon != null) { //是委培生学生
                        StringTUtils.putCachePrf(
                            "corporationInformation",
                            userInfo.studentCorporationon,
                            SharedPrefStuUtils.getInstance(getContext()).getPref()
                        )
                    }
                    if (userInfo.apiBsStudentOut != null) {
                        saveUserInfo(this@LoginActivity, userInfo)
                    }
                    // loginStatus 1 means the account is linked. The bound contact phone is
                    // remembered, the saved password is cleared, and the main screen opens. Any
                    // other status opens BindAccountActivity with the unionid. Both branches
                    // finish this screen.
                    if (userInfo.loginStatus == 1){
                        SharedPrefUtils.getInstance(getContext()).putString("remember_phone", userInfo.bsStudent.contactPhone)
                        SharedPrefUtils.getInstance(getContext()).putString("rember_password", "")
                        ARouter.getInstance().build(startMainActivity(this@LoginActivity))
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                    } else {
                        ARouter.getInstance().build("/main/BindAccountActivity").withSerializable("unionid",userInfo.unionid).navigation()
                    }
                    finish()
                }

                override fun onError(e: Throwable) {
                    // Restores isFirst so that a later WeChat auth event can start a new exchange.
                    isFirst = true
                    hideLoading()
                    toast(this@LoginActivity, "登录失败")
                }

                override fun onComplete() {
                    // Loading is hidden here on success, because onNext does not hide it.
                    hideLoading()
                }
            })
    }

    //具体检查输入的账号、密码
    private fun checkInputInfo() {
        // The password, trimmed of characters at or below space, must be 1 to 20 characters long
        // and contain a letter and a digit in either order, which is why the regex has two
        // alternatives. For example, "abc123" and "1a" pass, while "abcdef" fails.
        val pwd = et_pwd.text.toString().trim { it <= ' ' }
        if (pwd.isEmpty() || pwd.length > 20 || !pwd.matches(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*".toRegex())) {
            setBtnChangeUi(false)
            return
        }
        val phone = et_phone.text.toString().trim { it <= ' ' }
        // Only the length and the first character are checked. Exactly 11 characters starting with
        // "1" pass, so "13800000000" passes and "23800000000" fails. The other characters are not
        // checked for digits.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            setBtnChangeUi(false)
            return
        }
        setBtnChangeUi(true)
    }

    //设置button状态
    private fun setBtnChangeUi(isCanClick: Boolean) {
        // Each branch returns early when the button is already in the requested state, so the
        // background and enabled flag change only on a real transition.
        if (isCanClick) {
            if (tv_login.isEnabled) return
            tv_login.isEnabled = true
            tv_login.setBackgroundResource(2131166609)
        } else {
            if (!tv_login.isEnabled) return
            tv_login.setBackgroundResource(2131166608)
            tv_login.isEnabled = false
        }
    }

    /**
     * 隐藏键盘的方法
     */
    private fun HideKeySebort() {
        val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard from the windows of both fields, because either field may hold focus.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(et_phone.windowToken, 0)
            imm.hideSoftInputFromWindow(et_pwd.windowToken, 0)
        }
    }

    /**
     * Density conversion runs only on the main thread. Calls from other threads get the resources
     * without AutoSize adjustment. The conversion uses a 375 dp width basis, from getSizeInDp and
     * isBaseOnWidth.
     */
    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        val mainLooper = Looper.getMainLooper()
        if (mainLooper == Looper.myLooper()) {
            AutoSizeCompat.autoConvertDensity(resources, getSizeInDp(), isBaseOnWidth());
        }
        return resources
    }

    override fun getSizeInDp(): Float {
        return 375f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }
}
