/*
 * Runs the SMS verification step for registration, password change, password reset and account
 * deletion, choosing the flow from the "type" extra. initView reads the extras, sets the title and
 * starts a 61-second timer that only swaps the hint text when it ends, and initData starts the
 * GetCodeCommonRequest looper bound to tv_code. Tapping tv_code restarts the timer and requests a
 * code for phone and sendType. Tapping tv_next, which is enabled once six characters are typed,
 * either deletes the account directly (type 3) or hands the entered code to the set-password
 * screen. codeMd5 holds whichever code was set last, typed or returned by the server.
 */
package com.cyvalia.xiaofan.activity.login

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.CodeBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.StatsConfig
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startSetPasswordActivity
import com.cyvalia.common.getcode.GetCodeCommonRequest
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setBtnChangeUi
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseMvpActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.user.R
import com.cyvalia.xiaofan.mvp.model.CaptchaModel
import com.cyvalia.xiaofan.mvp.presenter.CaptchaPresenter
import com.cyvalia.xiaofan.mvp.view.CaptchaView

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_verification_code.*

import org.json.JSONObject

class VerificationCodeActivity : BaseMvpActivity<CaptchaModel, CaptchaView, CaptchaPresenter>(),
    View.OnClickListener {
    /**
     * Holds the current countdown so countDownTimer can cancel the previous one before starting a
     * new one, and onDestroy can stop it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Created lazily by whichever of initData or getCode runs first, then reused, so both act on
     * the same request bound to tv_code.
     */
    private var request: GetCodeCommonRequest? = null

    //0=注册;1=修改密码;2=忘记密码;3=注销账户
    var type = 0

    //验证码发送类型
    var sendType = "register_for_xiaofan"

    //手机号
    var phone = ""

    /**
     * onSumbit sets it to the code returned by the server, and a tap on tv_next overwrites it with
     * the typed text, which is the value sent on.
     */
    private var codeMd5: String? = null
    /**
     * Left empty, so no presenter is created here.
     */
    override fun injectPresenter() {}

    override fun onBindLayout(): Int {
        return com.cyvalia.xiaofan.R.layout.activity_verification_code
    }

    override fun initView() {
        setStatusBarDark("#0C80FB")
        val easy = findViewById<Toolbar>(com.cyvalia.common.R.id.toolbar_root)
        val tvTitle = findViewById<TextView>(com.cyvalia.common.R.id.toolbar_title)
        val ivBack = findViewById<ImageView>(com.cyvalia.common.R.id.bt_toolbar_left)
        easy.setBackgroundColor(getColor(R.color.theme_color))
        tvTitle.setTextColor(getColor(R.color.white))
        ivBack.setOnClickListener {
            finish()
        }
        // The extras come from the launching screen, and type defaults to 0 (register).
        type = intent.getIntExtra("type", 0)
        sendType = intent.getStringExtra("sendType").toString()
        phone = intent.getStringExtra("phone").toString()
        // A type outside 0..3 leaves the title unchanged.
        when (type) {
            0 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.login_new_user_register)
            1 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.modify_password_title)
            2 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.login_forget_password)
            3 -> tvTitle.setText(R.string.user_delete_account)
        }

        // Starts the tip countdown as soon as the screen opens, before any tap on tv_code.
        countDownTimer()
        //验证
        et_mn_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Re-checks on every edit so the state of tv_next follows the current length.
                checkInputInfo()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        tv_next.setOnClickListener(this)
        tv_code.setOnClickListener(this)
    }

    override fun initData() {
        // Without a sendType no looper is started.
        if (sendType.isEmpty()) return
        if (request == null) {
            request = GetCodeCommonRequest(this, tv_code!!, false, 0)
        }
        // startLooper runs on every initData call, while the request object itself is created only
        // once.
        request?.startLooper()
    }

    override fun onClick(v: View?) {
        if (v?.id == com.cyvalia.xiaofan.R.id.tv_code) {
            // The timer restarts before the request, so the tip resets even when getCode returns
            // early on an empty phone.
            countDownTimer()
            getCode()
        } else if (v?.id == com.cyvalia.xiaofan.R.id.tv_next) {
            // The typed code replaces any value stored by onSumbit.
            codeMd5 = et_mn_pwd.text.toString().trim()
            //删除账户接口跟其他分开
            if (type == 3) {
                postDeleteUser()
            } else {
                // The entered code is not checked here; it is passed on with phone, sendType and
                // type so the set-password screen can follow the same flow.
                ARouter.getInstance().build(startSetPasswordActivity(this))
                    .withString("vCode", codeMd5)
                    .withString("phone", phone)
                    .withString("sendType", sendType)
                    .withInt("type", type)
                    .navigation()
            }
        }
    }

    private fun getCode() {
        // Without a phone number no request is made, and the enter-mobile hint is shown instead.
        if (phone.isEmpty()) {
            toast(
                this@VerificationCodeActivity,
                getString(com.cyvalia.common.R.string.xfx_accounts_hint_input_mobile_num)
            )
            return
        }
        if (request == null) {
            request = GetCodeCommonRequest(this, tv_code!!, false, 0)
        }
        request?.getCode(phone, sendType, object : GetCodeCommonRequest.CallBacks {
            override fun onSumbit(result: CodeBean?) {
                // Stores the code returned by the server, or null when result is null.
                codeMd5 = result?.code
                val map = hashMapOf<String, String>()
                // A stats event with a fixed label for the code button is sent on every successful
                // request, whatever the type.
                map["注册获取验证码按键"] = "获取短信验证码"
                StatsConfig.onCountEvent(context, "register_code_button_01", map)
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Deletes the account using the typed code, then opens the login screen and closes this one.
     */
    private fun postDeleteUser() {
        if (phone.isEmpty()) {
            toast(
                this@VerificationCodeActivity,
                getString(com.cyvalia.common.R.string.xfx_accounts_hint_input_mobile_num)
            )
            return
        }
        // Builds the body: appType 2, the phone and code both Des3Util-encoded, and sendType in
        // plain text. GetRequestBody then wraps the JSON for the request.
        val json = JSONObject()
        json.put("appType", 2)
        json.put("phoneNumber", Des3Util.encode(phone))
        json.put("sendType", sendType)
        json.put("vcode", Des3Util.encode(codeMd5))
        val json2 = GetRequestBody(context, json)
        // Applies the schedulers and exception transformers before subscribing, so failures reach
        // onError and are shown as a toast.
        mCommonService.postDeleteUser(json2)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    // Falls back to toString when the throwable has no message.
                    toast(this@VerificationCodeActivity, e.message ?: e.toString())
                }

                override fun onNext(t: Any) {
                    // Each emitted value opens the login screen and finishes this activity.
                    ARouter.getInstance().build(startLoginActivity(this@VerificationCodeActivity)).navigation()
                    finish()
                }

            })
    }

    private fun countDownTimer() {
        tv_tips.text = resources.getString(com.cyvalia.xiaofan.R.string.we_send_verification_code_SMS)
        // (60 + 1) * 1000 = 61000 ms, ticking every 1000 ms. onTick is empty, so only onFinish
        // changes the UI.
        val cutTimer = (60 + 1) * 1000L
        // Cancelling first keeps a single timer running, so an older one cannot fire onFinish
        // while the new countdown is still going.
        timer?.cancel()
        timer = object : CountDownTimer(cutTimer, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // After 61 s the tip switches to the prompt to request a code.
                tv_tips.text = resources.getString(com.cyvalia.xiaofan.R.string.pl_get_code_we_send_verification_code_SMS)
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so onFinish does not touch the views of a destroyed activity.
        timer?.cancel()
    }

    /**
     * 输入信息
     */
    private fun checkInputInfo() {
        // The trim removes every character up to a space, control characters included. For
        // example, " 123456 " counts as 6 and enables tv_next, while "12345" disables it.
        val pPwd = et_mn_pwd.text.toString().trim { it <= ' ' }
        if (pPwd.length == 6){
            setBtnChangeUi(this, true, tv_next)
        }else{
            setBtnChangeUi(this, false, tv_next)
        }

    }
}
