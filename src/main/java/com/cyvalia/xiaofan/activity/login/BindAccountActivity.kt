/*
 * Links a phone number to the account named by the unionid intent extra. Two text watchers gate
 * the flow: an 11-character number starting with 1 enables the code button, and a 6-character
 * entry enables submit. getCode asks GetCodeCommonRequest to send a code for that number.
 * postValidCode posts the encoded number and code together with unionid. On success the returned
 * token and user data are stored, the main screen opens and this screen finishes.
 */
package com.cyvalia.xiaofan.activity.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.CodeBean
import com.cyvalia.api.entity.login.UserInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.StatsConfig
import com.cyvalia.common.constant.startMainActivity
import com.cyvalia.common.getcode.GetCodeCommonRequest
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.saveUserInfo
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.xiaofan.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

class BindAccountActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on the first code request and reused afterwards, bound to the tvBindCode view.
     */
    private var request: GetCodeCommonRequest? = null
    /**
     * Holds the code as typed. It is passed through Des3Util.encode only when sent in
     * postValidCode.
     */
    private var codeMd5: String? = null
    /**
     * Empty whenever the phone field does not hold an accepted number. getCode and postValidCode
     * check this before sending.
     */
    private var phoneNumber: String = ""
    private var unionid: String? = null
    private var validDisposable: Disposable? = null
    /**
     * Fixed send type, sent both when requesting the code and when validating it.
     */
    private var sendType: String = "wx_for_xiaofan"
    override fun initView() {
        unionid = intent.getStringExtra("unionid")
        findViewById<TextView>(R.id.tvBindCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val trim = charSequence.toString().trim { it <= ' ' }
                // A number is accepted only if, after trimming characters up to space, it has 11
                // characters and starts with "1". The trimmed text is what gets stored, and any
                // other text clears it.
                if (trim.length == 11 && trim.startsWith("1")) {
                    phoneNumber = trim
                    setBtnChangeUi(true, findViewById(R.id.tvBindCode))
                } else {
                    phoneNumber = ""
                    setBtnChangeUi(false, findViewById(R.id.tvBindCode))
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val trim = charSequence.toString().trim { it <= ' ' }
                // Compared on the trimmed length. For example, "123456 " trims to 6 and enables
                // submit, while 5 or 7 characters disable it.
                if (trim.length == 6) {
                    codeMd5 = findViewById<EditText>(R.id.et_code).text.toString().trim()
                    setBtnChangeUi(true, findViewById(R.id.tvSubmit))
                } else {
                    setBtnChangeUi(false, findViewById(R.id.tvSubmit))
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    override fun initData() {}
    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.tvBindCode -> {
                getCode()
            }
            R.id.tvSubmit -> {
                postValidCode()
            }
            else -> {
            }
        }
    }

    private fun getCode() {
        // An empty phoneNumber also covers text that failed the 11-character check, since the
        // phone watcher clears it.
        if (phoneNumber.isEmpty()) {
            toast(
                this@BindAccountActivity,
                this@BindAccountActivity.getString(com.cyvalia.common.R.string.register_activity_empty_username)
            )
            return
        }
        // Built once so repeated taps reuse the same request object and button binding.
        if (request == null) {
            request = GetCodeCommonRequest(this, findViewById<TextView>(R.id.tvBindCode), false, 1)
        }
        request?.getCode(
            phoneNumber,
            sendType,
            object : GetCodeCommonRequest.CallBacks {
                // Runs after a code request. The result is unused, and only a stats event is
                // counted.
                override fun onSumbit(result: CodeBean?) {
                    // codeMd5 holds only the six-character entry typed in the code field.
                    val map: MutableMap<String, String> = HashMap()
                    map["注册获取验证码按键"] = "获取短信验证码"
                    StatsConfig.onCountEvent(
                        context,
                        "register_code_button_01",
                        map
                    )
                }

                override fun onComplete() {}
            }
        )
    }

    private fun postValidCode() {
        if (phoneNumber.isEmpty()) {
            toast(
                this@BindAccountActivity,
                this@BindAccountActivity.getString(com.cyvalia.common.R.string.register_activity_empty_username)
            )
            return
        }
        // The code is checked after the phone, so with both missing only the phone message is
        // shown.
        if (codeMd5.isNullOrEmpty()) {
            toast(
                this@BindAccountActivity,
                this@BindAccountActivity.getString(com.cyvalia.common.R.string.register_activity_empty_code)
            )
            return
        }
        val `object` = JSONObject()
        `object`.put("phoneNumber", Des3Util.encode(phoneNumber))
        `object`.put("sendType", sendType)
        `object`.put("vcode", Des3Util.encode(codeMd5))
        // If no unionid extra was passed, the key is left out of the body, because putting a null
        // value into a JSONObject removes the mapping.
        `object`.put("unionid", unionid)
        val jsonBody = GetRequestBody(context, `object`)
        mCommonService.postValidCode(jsonBody)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {
                    validDisposable = d
                }
                override fun onNext(t: Any) {
                    // The response is cast to UserInfo. Each of its parts below is saved only when
                    // present.
                    val userInfo = t as UserInfo
                    if (userInfo.studentCorporationon != null) {
                        StringTUtils.putCachePrf(
                            "corporationInformation",
                            userInfo.studentCorporationon,
                            SharedPrefStuUtils.getInstance(getContext()).pref
                        )
                    }
                    // The token is stored under studentToken_v2 in the student preferences.
                    if (userInfo.token != null) {
                        SharedPrefStuUtils.getInstance(getContext())
                            .putString("studentToken_v2", userInfo.token)
                    }
                    if (userInfo.apiBsStudentOut != null) {
                        saveUserInfo(this@BindAccountActivity, (userInfo)) //保存本地个人信息
                    }

                    // Navigation happens even when some fields were null. finish() then removes
                    // this screen so back does not return to it.
                    ARouter.getInstance()
                        .build(startMainActivity(this@BindAccountActivity))
                        .navigation()
                    finish()
                }

                // On error the message is shown, and the user stays on this screen to retry.
                override fun onError(e: Throwable) {
                    e.message?.let { toast(this@BindAccountActivity, it) }
                }
                override fun onComplete() {}
            })
    }

    /***
     * 按钮可点击状态设置
     * @param tvBtn
     */
    private fun setBtnChangeUi(isCanClick: Boolean, tvBtn: TextView) {
        // The background and enabled state change only on a transition, so repeated calls with the
        // same flag do nothing.
        if (isCanClick) {
            if (!tvBtn.isEnabled) {
                tvBtn.isEnabled = true
                //设置按钮为可以点击的背景色
                tvBtn.setBackgroundResource(R.drawable.shape_blue_main_btn_normal_bg)
            }
        } else {
            if (tvBtn.isEnabled) {
                //设置按钮为不可以点击的背景色
                tvBtn.setBackgroundResource(R.drawable.shape_blue_main_btn_disable_bg)
                tvBtn.isEnabled = false
            }
        }
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_bind_account
    }

    override fun onDestroy() {
        // Cancels a pending validation so onNext does not navigate after the screen is gone.
        validDisposable?.dispose()
        super.onDestroy()
    }

    private fun HideKeySebort() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_phone).windowToken, 0)
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_pwd).windowToken, 0)
        }
    }
}
