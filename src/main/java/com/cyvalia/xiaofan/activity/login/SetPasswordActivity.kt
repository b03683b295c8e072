/*
 * Lets the user set a password after a verification code step, sends it to the server and moves on
 * to another screen. initView reads the phone, code, code type and a numeric mode from the
 * launching Intent, and the mode picks the toolbar title. Each edit of the password field reruns
 * checkInputInfo to restyle the complete button. Tapping that button runs postValidCode, which
 * encrypts the fields, posts them, stores whatever token and user data the response carries,
 * navigates according to the mode and finishes this activity.
 */
package com.cyvalia.xiaofan.activity.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.UserInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startMainActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.saveUserInfo
import com.cyvalia.common.kt.setBtnChangeUi
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.user.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

/**
 * 设置密码activity
 */
class SetPasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Raw text of the password field, overwritten on each submit attempt; it is not trimmed,
     * unlike the value checkInputInfo validates.
     */
    var pwd: String = ""
    /**
     * These lateinit strings are set in initView and read in postValidCode, whose only trigger is
     * the click listener registered at the end of initView.
     */
    lateinit var phoneNumber: String
    lateinit var vCode: String
    lateinit var codeType: String
    /**
     * Mode from the Intent extra "type", default 0: 0 and 1 lead to the main screen after success,
     * and 2 and 3 lead to the login screen; any other value keeps the layout's title and only
     * finishes.
     */
    var type: Int = 0

    override fun onBindLayout(): Int {
        return com.cyvalia.xiaofan.R.layout.activity_set_password
    }

    override fun initView() {
        setStatusBarDark("#0C80FB")
        val toolbarRoot = findViewById<Toolbar>(com.cyvalia.common.R.id.toolbar_root)
        val tvTitle = findViewById<TextView>(com.cyvalia.common.R.id.toolbar_title)
        val btnLeft = findViewById<ImageView>(com.cyvalia.common.R.id.bt_toolbar_left)

        toolbarRoot.setBackgroundColor(getColor(R.color.color_0C80FB))
        tvTitle.setTextColor(getColor(R.color.resource_color_FFFFFF))
        btnLeft.setOnClickListener { finish() }

        // getStringExtra gives null for a missing key, and Kotlin's toString on a null String
        // yields the text "null", so these fields are always initialised.
        vCode = intent.getStringExtra("vCode").toString()
        phoneNumber = intent.getStringExtra("phone").toString()
        codeType = intent.getStringExtra("sendType").toString()
        type = intent.getIntExtra("type", 0)
        when (type) {
            0 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.login_new_user_register)
            1 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.modify_password_title)
            2 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.login_forget_password)
            3 -> tvTitle.setText(R.string.user_delete_account)
        }

        val mEtPwd = findViewById<EditText>(com.cyvalia.xiaofan.R.id.et_pwd)
        mEtPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        val mTvComplete = findViewById<TextView>(com.cyvalia.xiaofan.R.id.tv_complete)
        mTvComplete.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.cyvalia.xiaofan.R.id.tv_complete -> postValidCode()
        }
    }


    /**
     * 提交密码
     */
    private fun postValidCode() {
        val etPwd = findViewById<EditText>(com.cyvalia.xiaofan.R.id.et_pwd)
        pwd = etPwd.text.toString()
        // Only emptiness is checked here; the length and letter-plus-digit rule from
        // checkInputInfo is not applied again before sending.
        if (TextUtils.isEmpty(pwd)) {
            //没密码，请输入新密码
            toast(this, getString(com.cyvalia.xiaofan.R.string.modify_password_set))
            return
        }
        // Phone, code and password each go through Des3Util.encode, while sendType is sent as it
        // is.
        val postData = JSONObject()
        postData.put("phoneNumber", Des3Util.encode(phoneNumber))
        postData.put("sendType", codeType)
        postData.put("vcode", Des3Util.encode(vCode))
        postData.put("pwd", Des3Util.encode(pwd))
        val body = GetRequestBody(context, postData)

        // Failures only show a toast with the error message, and the activity stays open so the
        // user can retry.
        mCommonService.postValidCode(body).compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    // Each item is written only when its field is non-null, so a partial response
                    // keeps whatever was cached before for the missing parts.
                    val mData = t as UserInfo
                    if (mData.studentCorporationon != null) {
                        StringTUtils.putCachePrf(
                            "corporationInformation",
                            mData.studentCorporationon,
                            SharedPrefStuUtils.getInstance(context).pref
                        )
                    }
                    if (mData.token != null) {
                        SharedPrefStuUtils.getInstance(context)
                            .putString("studentToken_v2", mData.token)
                    }
                    if (mData.apiBsStudentOut != null) {
                        saveUserInfo(this@SetPasswordActivity, mData)
                    }
                    // Navigation is requested first and finish() runs last, so this screen leaves
                    // the back stack for every mode.
                    when (type) {
                        0 ->
                            ARouter.getInstance()
                                .build(startMainActivity(this@SetPasswordActivity))
                                .navigation()

                        1 -> ARouter.getInstance()
                            .build(startMainActivity(this@SetPasswordActivity))
                            .navigation()
                        2, 3 ->
                            ARouter.getInstance()
                                .build(startLoginActivity(this@SetPasswordActivity))
                                .navigation()

                    }
                    finish()
                }

                override fun onError(e: Throwable) {
                    toast(this@SetPasswordActivity, e.message ?: e.toString())
                }

                override fun onComplete() {
                }

            })

    }

    /**
     * 检查信息
     */
    private fun checkInputInfo() {
        val mEtPwd = findViewById<EditText>(com.cyvalia.xiaofan.R.id.et_pwd)
        // The trim removes leading and trailing spaces and control characters before the length
        // check.
        val pwd = mEtPwd.text.toString().trim { it <= ' ' }
        var isPass = false



        // Example: "abc123" has 6 characters and a letter before a digit, so it passes; "123456"
        // and "abcdef" fail the regex, and "a1b2c" fails the 6 to 20 range.
        if (!TextUtils.isEmpty(pwd) && pwd.length >= 6 && pwd.length <= 20) {
            // The two alternatives cover a letter before a digit and a digit before a letter, so
            // any text containing at least one ASCII letter and one digit matches.
            isPass = (".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*".toRegex()).matches(pwd)
        }

        val mTvComplete = findViewById<TextView>(com.cyvalia.xiaofan.R.id.tv_complete)
        setBtnChangeUi(this, isPass, mTvComplete)
    }

    override fun initData() {

    }

}
