/*
 * Verification-code step for the flows selected by the intent's type 0 to 3. initView reads the
 * type, send type and phone, titles the screen, starts a 61-second tip timer and watches the code
 * field. initData then prepares the GetCodeCommonRequest helper. Tapping tv_code restarts the
 * timer and asks the helper for a new code. Tapping tv_next either posts an account deletion for
 * type 3 or forwards the typed code to the set-password screen.
 */
package com.cyvalia.lenapp.activity

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.CodeBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startSetPasswordActivity
import com.cyvalia.common.constant.StatsConfig
import com.cyvalia.common.getcode.GetCodeCommonRequest
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setBtnChangeUi
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.view.MNPasswordEditText
import com.cyvalia.lenapp.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

class VerificationCodeLenActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shared by initData and getCode and created by whichever needs it first, so both drive the
     * same tv_code view.
     */
    private var request: GetCodeCommonRequest? = null
    private var timer: CountDownTimer? = null
    /**
     * The getCode callback fills this with the returned code, but tv_next overwrites it with the
     * typed text, so the typed value is what gets sent or forwarded.
     */
    private var codeMd5: String? = null
    var type: Int = 0
    /**
     * initView replaces this default. A missing extra yields the text "null", which is not empty,
     * so initData still proceeds.
     */
    var sendType = "register_for_xiaofan"
    var phone = ""
    override fun onBindLayout(): Int {
        return R.layout.activity_verification_code_len
    }

    override fun initView() {
        type = intent.getIntExtra("type",0)
        sendType = intent.getStringExtra("sendType").toString()
        phone = intent.getStringExtra("phone").toString()
        when(type) {
            0 -> {
                this.findViewById<TextView>(R.id.tv_title).setText(R.string.login_new_user_register)
            }
            1 -> {
                this.findViewById<TextView>(R.id.tv_title).setText(R.string.modify_password_title)
            }
            2 -> {
                this.findViewById<TextView>(R.id.tv_title).setText(R.string.login_forget_password)
            }
            3 -> {
                this.findViewById<TextView>(R.id.tv_title)
                    .setText(com.cyvalia.common.R.string.user_delete_account)
            }
        }
        // Started as soon as the screen opens, so the tip text switches after 61 seconds even if
        // no resend is made.
        countDownTimer()
        findViewById<MNPasswordEditText>(R.id.et_mn_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun initData() {
        // Skips preparing the request helper when there is no send type; getCode can still create
        // the helper later.
        if (sendType.isEmpty()) return
        if (request == null) {
            request = GetCodeCommonRequest(this, findViewById(R.id.tv_code), false, 0)
        }
        request?.startLooper()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> { finish() }
            R.id.tv_code -> {
                // Each tap builds and starts a fresh timer and stores it in timer, replacing the
                // reference to the earlier one.
                countDownTimer();
                getCode()
            }
            R.id.tv_next -> {
                this.codeMd5 = findViewById<MNPasswordEditText>(R.id.et_mn_pwd).text.toString().trim();
                // Account deletion (type 3) finishes on this screen; every other type continues to
                // the set-password step.
                if(type == 3) {
                    postDeleteUser()
                    return
                }
                // The extra keys vCode, phone, sendType and type match the ones
                // SetPasswordLenActivity reads in initView; finish afterwards keeps this screen
                // off the back stack.
                ARouter.getInstance().build(startSetPasswordActivity(this))
                    .withString("vCode",this.codeMd5)
                    .withString("phone",phone)
                    .withString("sendType",sendType)
                    .withInt("type",this.type)
                    .navigation()
                finish()

            }
        }
    }

    private fun getCode() {
        // No code is requested without a phone number; the toast reuses the shared empty-username
        // message.
        if (phone.isEmpty()) {
            toast(getString(com.cyvalia.common.R.string.register_activity_empty_username))
            return
        }
        if (request == null) {
            request = GetCodeCommonRequest(this, findViewById(R.id.tv_code), false, 0)
        }
        request?.getCode(phone,sendType, object : GetCodeCommonRequest.CallBacks {
            override fun onSumbit(value: CodeBean?) {
                // A null CodeBean leaves codeMd5 null; the count event is recorded on every
                // callback either way.
                codeMd5 = value?.code
                StatsConfig.onCountEvent(
                    context,
                    "register_code_button_01",
                    mutableMapOf(
                        Pair(
                            "注册获取验证码按键",
                            "获取短信验证码"
                        )
                    )
                )
            }

            override fun onComplete() {

            }
        })
    }

    private fun postDeleteUser() {
        if (phone.isEmpty()) {
            toast(getString(com.cyvalia.common.R.string.register_activity_empty_username))
            return
        }
        // appType is fixed at 2; phone and code go through Des3Util.encode, while sendType is sent
        // as is.
        val jo = JSONObject().apply {
            put("appType", 2)
            put("phoneNumber", Des3Util.encode(phone))
            put("sendType", sendType)
            put("vcode", Des3Util.encode(codeMd5))
        }
        val request = GetRequestBody(context, jo)
        mCommonService.postDeleteUser(request)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }
                //返回结果
                override fun onNext(userInfo: Any) {
                    // Any emitted value counts as success: the result is ignored, the user is sent
                    // to login, and this screen closes.
                    ARouter.getInstance().build(startLoginActivity(this@VerificationCodeLenActivity))
                        .navigation()
                    finish()

                }
                //完成
                override fun onComplete() {

                }
                //错误
                override fun onError(t: Throwable) {
                    // Errors show the message, or the throwable's string when the message is null,
                    // and the screen stays open.
                    toast(t.message ?: t.toString())
                }
            })
    }

    private fun countDownTimer() {
        this.findViewById<TextView>(R.id.tv_tips).text = resources.getString(R.string.we_send_verification_code_SMS)
        // Runs 61 × 1000 = 61,000 ms with 1,000 ms ticks; onTick does nothing, so the only visible
        // change is the tip text set in onFinish.
        timer = object : CountDownTimer(61 * 1000, 1000) {
            override fun onFinish() {
                this@VerificationCodeLenActivity.findViewById<TextView>(R.id.tv_tips).text = resources.getString(R.string.pl_get_code_we_send_verification_code_SMS)
            }

            override fun onTick(m: Long) {
            }
        }
        timer!!.start()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer currently held so that its onFinish does not run after the activity is
        // gone.
        timer?.cancel()
    }
    override fun isBaseOnWidth() = true


    override fun getSizeInDp() = 1280f

    /**
     * The next button is enabled only for exactly six characters after trimming: for example,
     * "12345" or "1234567" keep it off, while "123456" turns it on.
     */
    private fun checkInputInfo() {
        val code = this.findViewById<MNPasswordEditText>(R.id.et_mn_pwd).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(code) || code.length != 6) {
            this.setBtnChangeUi(false, findViewById(R.id.tv_next));
            return;
        }
        this.setBtnChangeUi(true, findViewById(R.id.tv_next));
    }
}
