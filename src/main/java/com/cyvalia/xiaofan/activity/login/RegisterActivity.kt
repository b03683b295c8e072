/*
 * Collects a phone number and requests an SMS code for it once the user passes a captcha dialog.
 * The intent's type, sendType and phone extras choose the title, and for types 1 and 3 they lock
 * the phone field to the given number. The next button is enabled only for an 11-character number
 * starting with 1. An accepted code request forwards phone, sendType and type to the verification
 * code screen and finishes this one.
 */
package com.cyvalia.xiaofan.activity.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.dto.RespDTOKt
import com.cyvalia.api.entity.login.CodeBean
import com.cyvalia.common.constant.startVerificationCodeActivity
import com.cyvalia.common.dialog.ComSMSDialog
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseMvpActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.user.R
import com.cyvalia.xiaofan.mvp.model.CaptchaModel
import com.cyvalia.xiaofan.mvp.presenter.CaptchaPresenter
import com.cyvalia.xiaofan.mvp.view.CaptchaView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class RegisterActivity :
    BaseMvpActivity<CaptchaModel, CaptchaView, CaptchaPresenter>(), View.OnClickListener {

    /**
     * Screen mode read from the intent. Judged by the titles set in initView, it means 0 register,
     * 1 modify password, 2 forgot password and 3 delete account. It is passed on unchanged to the
     * verification screen.
     */
    var type = 0
    /**
     * initView always overwrites this with the sendType extra, and a missing extra becomes the
     * text "null" through the string template.
     */
    var sendType: String = "register_for_xiaofan"
    var phone: String = ""

    override fun injectPresenter() {

    }

    override fun onBindLayout() = com.cyvalia.xiaofan.R.layout.activity_register

    override fun initView() {
        setStatusBarDark("#0C80FB")
        val toolbar: Toolbar = findViewById(com.cyvalia.common.R.id.toolbar_root)
        val tvTitle: TextView = findViewById(com.cyvalia.common.R.id.toolbar_title)
        val ivBack: ImageView = findViewById(com.cyvalia.common.R.id.bt_toolbar_left)
        toolbar.setBackgroundColor(getColor(R.color.colorBlueTheme))
        tvTitle.setTextColor(getColor(R.color.colorWhite))
        ivBack.setOnClickListener {
            finish()
        }
        type = intent.getIntExtra("type", 0)
        sendType = "${intent.getStringExtra("sendType")}"
        phone = "${intent.getStringExtra("phone")}"
        // Types 1 and 3 prefill the field and enable the button at once, because the text watcher
        // is only added afterwards and will not run for this prefill. Other values leave the field
        // editable, and values outside 0 to 3 keep the layout's title.
        when (type) {
            0 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.login_new_user_register)
            1 -> {
                tvTitle.setText(com.cyvalia.xiaofan.R.string.modify_password_title)
                et_phone.setText(phone.toString())
                et_phone.isEnabled = false
                et_phone.isClickable = false
                setBtnChangeUi(true)
            }
            3 -> {
                tvTitle.setText(R.string.user_delete_account)
                et_phone.setText(phone.toString())
                et_phone.isEnabled = false
                et_phone.isClickable = false
                setBtnChangeUi(true)
            }
            2 -> tvTitle.setText(com.cyvalia.xiaofan.R.string.login_forget_password)
        }
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                checkInputInfo()
            }
        })

        tv_next.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            com.cyvalia.xiaofan.R.id.tv_next -> {
                val phoneNum = et_phone.text.toString().trim()
                if (phoneNum.isEmpty()) {
                    // empty user name prompt
                    toast(this, getString(2131755804))
                    return
                }
                // 2131821581: dialog theme
                val codeDialog = ComSMSDialog(context, 2131821581) { dialog, isCaptchaSuccess, isClose ->
                    if (isClose) {
                        dialog.dismiss()
                    } else {
                        if (isCaptchaSuccess) {
                            getCode()
                            dialog.dismiss()
                        } else {
                            dialog.show()
                        }
                    }
                }
                // Not cancelable, so the dialog closes only through its own callback.
                codeDialog.setCancelable(false)
                codeDialog.show()
            }
        }
    }

    /**
     * Sends the Des3Util-encoded phone and sendType as a JSON body built by AssembleRequestBady.
     * The request runs on the IO scheduler and its result is handled on the main thread.
     */
    private fun getCode() {
        val json = JSONObject().apply {
            put("phoneNumber", Des3Util.encode(et_phone.text.toString().trim()))
            put("sendType", sendType)
        }
        val body = AssembleRequestBady(context, json)
            .toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.getCode(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RespDTOKt<CodeBean>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(resp: RespDTOKt<CodeBean>) {
                    // Codes other than 0 and -7978 only show the server message and keep the user
                    // here. Both of those codes continue to the verification screen, 0 with the
                    // local success text and -7978 with the server message.
                    if (resp.code != 0 && resp.code != -7978) {
                        ToastUtil.showToast(resp.msg)
                    } else {
                        if (resp.code == 0) {
                            toast(this@RegisterActivity, getString(com.cyvalia.common.R.string.sms_code_success))
                        } else {
                            ToastUtil.showToast(resp.msg)
                        }
                        // The plain trimmed number is forwarded, not the encoded one sent in the
                        // request.
                        ARouter.getInstance()
                            .build(startVerificationCodeActivity(this@RegisterActivity))
                            .withString("phone", et_phone.text.toString().trim())
                            .withString("sendType", sendType)
                            .withInt("type", type)
                            .navigation()
                        finish()
                    }
                }

                override fun onError(e: Throwable) {
                    // Shows the exception message, or its string form when the message is null.
                    ToastUtil.showToast(e.message ?: e.toString())
                }
                override fun onComplete() {}
            })

    }

    /**
     * Trims both ends by hand: the first pass moves start to the first visible character, then the
     * second moves end back to the last one. For " 12345678901 " (13 chars), start stops at 1 and
     * end at 11, leaving an 11-character string that starts with 1, so the button is enabled.
     * Empty or blank input leaves start past end and gives an empty string.
     */
    private fun checkInputInfo() {
        val s: Editable = et_phone.text
        var start = 0
        var end = s.length - 1
        var startFlag = false
        var endFlag = false
        while (start <= end) {
            var ms = s[if (!startFlag) start else end]
            if (ms <= ' ') // <= ASCII 32 字符都处理
            {
                if (!startFlag) start++ else end--
            } else {
                if (!startFlag) startFlag = true else endFlag = true
            }
            if (startFlag && endFlag) break
        }
        val tstring: String = s.subSequence(start, end.plus(1)).toString()
        if (tstring.length == 11 && tstring.startsWith("1")) {
            setBtnChangeUi(true)
        } else setBtnChangeUi(false)
    }

    /**
     * Acts only on a real change of state, so repeated calls with the same flag do nothing. Each
     * change sets the enabled flag together with its matching background.
     */
    private fun setBtnChangeUi(isCanClick: Boolean) {
        if (isCanClick) {
            if (tv_next.isEnabled) return
            tv_next.isEnabled = true
            // enabled button background
            tv_next.setBackgroundResource(2131166609)
        } else {
            if (tv_next.isEnabled) {
                // disabled button background
                tv_next.setBackgroundResource(2131166608)
                tv_next.isEnabled = false
            } else return
        }
    }

}
