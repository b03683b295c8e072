/*
 * Collects a phone number and requests an SMS code for the flow chosen by the type extra:
 * registration, password change, forgotten password or account deletion. initView reads type,
 * sendType and phone from the intent and sets the title. For password change and deletion it also
 * locks the prefilled number and enables Next. Typing runs checkInputInfo, which enables Next only
 * for an 11-digit number that begins with 1. Next opens an SMS dialog whose close path calls
 * getCode. An accepted reply forwards phone, sendType and type to the verification-code screen and
 * finishes this one.
 */
package com.cyvalia.lenapp.activity

import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.dto.RespDTOKt
import com.cyvalia.api.entity.login.CodeBean
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startVerificationCodeActivity
import com.cyvalia.common.dialog.ComSMSDialog
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.SpanUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.lenapp.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register_len.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class RegisterLenActivity : BaseActivity(), View.OnClickListener {

    /**
     * Selects the flow: 0 is registration, 1 is password change, 2 is forgotten password and 3 is
     * account deletion. It drives the branches in initView and is passed unchanged to the next
     * screen.
     */
    var type = 0
    var sendType: String = "register_for_xiaofan"
    var phone = ""

    override fun onBindLayout(): Int {
        return R.layout.activity_register_len
    }


    override fun initData() {
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        // 传入设计稿的宽度dp
        return 1280f
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        sendType = intent.getStringExtra("sendType").toString()
        phone = intent.getStringExtra("phone").toString()
        // Any value outside 0 to 3 leaves the title and the controls as the layout defines them.
        when (type) {
            0 -> {//注册
                tv_title.text = getString(R.string.login_new_user_register)

            }

            1 -> {//更改密码
                tv_title.text = getString(R.string.modify_password_title)
                et_phone.setText(phone)
                // The number comes from the intent and cannot be edited, so Next is enabled
                // directly. setText runs before the text watcher is attached, so checkInputInfo
                // would never enable it here.
                et_phone.isEnabled = false
                et_phone.isClickable = false
                setBtnChangeUi(true)
                tv_to_login.visibility = View.GONE
            }
            // A forgotten password leaves the number editable, so whether Next is enabled depends
            // on checkInputInfo.
            2 -> {
                tv_title.text = getString(R.string.login_forget_password)
                tv_to_login.visibility = View.GONE
            }
            3 -> {
                //删除账号
                tv_title.text = getString(com.cyvalia.common.R.string.user_delete_account)
                et_phone.setText(phone)
                et_phone.isEnabled = false
                et_phone.isClickable = false
                setBtnChangeUi(true)
                tv_to_login.visibility = View.GONE
            }
        }
        // Builds the login link from two clickable spans, the first in black and the second in the
        // main color. Either span opens the login screen and finishes this activity, and both drop
        // the default underline.
        SpanUtils.with(tv_to_login).append("有账户？").setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build(startLoginActivity(this@RegisterLenActivity)).navigation()
                finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }).setForegroundColor(resources.getColor(com.cyvalia.common.R.color.color_black)).append(getString(com.cyvalia.common.R.string.login)).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build(startLoginActivity(this@RegisterLenActivity))
                    .navigation()
                finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }).setForegroundColor(resources.getColor(com.cyvalia.common.R.color.color_main)).create()

        // Only onTextChanged does any work: each edit re-checks the number and toggles Next.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        tv_next.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_next -> {
                var trim = et_phone.text.toString().trim()
                // Only emptiness is checked here, because Next stays disabled until checkInputInfo
                // accepts the number.
                if (trim.isEmpty()) {
                    toast(getString(com.cyvalia.common.R.string.register_activity_empty_username))
                } else {
                    // The dialog callback chooses the next step. On ensure the dialog just closes;
                    // on close it requests the code and then closes; in any other case the dialog
                    // is shown again.
                    val dialog = ComSMSDialog(context, com.cyvalia.common.R.style.dialog) { dialog, isClose, isEnsure ->
                        run {
                            if (isEnsure) {
                                dialog.dismiss()
                            } else {
                                if (isClose) {
                                    getCode()
                                    dialog.dismiss()
                                } else {
                                    dialog.show()
                                }
                            }

                        }

                    }
                    // The dialog is not cancelable, so neither the back key nor a tap outside can
                    // dismiss it without going through the callback.
                    dialog.setCancelable(false)
                    dialog.show()
                }

            }
            R.id.tv_cancel -> {
                finish()
            }
        }
    }

    private fun getCode() {
        try {
            val jsonObject = JSONObject()
            // The trimmed number is encoded with Des3Util before it goes into the body, while
            // sendType is sent as plain text. The wrapped body is serialized and posted as UTF-8
            // JSON.
            jsonObject.put("phoneNumber", Des3Util.encode(et_phone.text.toString().trim()))
            jsonObject.put("sendType", sendType)
            val assembleRequestBady = AssembleRequestBady(context, jsonObject)
            val json = assembleRequestBady.toString()
            val requestBody: RequestBody = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            mCommonService.getCode(requestBody).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(object : Observer<RespDTOKt<CodeBean?>?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(respDTOComResp: RespDTOKt<CodeBean?>) {
                    // Code 0 shows the success toast and -7978 shows the server's message. Both
                    // then go on to the verification screen with the plain trimmed number,
                    // sendType and type, and finish this activity. Any other code only shows the
                    // message, and the user stays here.
                    if (respDTOComResp.code == 0 || respDTOComResp.code == -7978) {
                        if (respDTOComResp.code == 0) {
                            toast(getString(com.cyvalia.common.R.string.sms_code_success))
                        } else {
                            ToastUtil.showToast(respDTOComResp.msg)
                        }
                        ARouter.getInstance().build(startVerificationCodeActivity(this@RegisterLenActivity))
                            .withString("phone", et_phone.text.toString().trim()).withString("sendType", sendType).withInt("type", type)
                            .navigation()
                        finish()
                    } else {
                        ToastUtil.showToast(respDTOComResp.msg)
                    }
                }

                // Network errors show the error message, and the user stays on this screen.
                override fun onError(e: Throwable) {
                    ToastUtil.showToast(e.message ?: e.toString())
                }
                override fun onComplete() {}
            })
        } finally {
        }
    }

    private fun checkInputInfo() {
        // Before validating, characters with code 32 or below are stripped from both ends by
        // moving st forward and end back. For example, two spaces, then 12345678901, then one
        // space gives a length of 14. st stops at 2, end moves from 13 to 12, and the 11 kept
        // characters start with 1, so Next is enabled.
        var phone = et_phone.text.toString()
        var st = 0
        var end = phone.length - 1
        var isCharacter = false
        while (st <= end) {
            val valSt = phone.get(if (isCharacter) end else st).code <= 32
            if (!isCharacter) {
                if (valSt) st++
                else isCharacter = true
            } else {
                if (!valSt) break else end--
            }
        }
        phone = phone.subSequence(st, end + 1).toString()

        if (phone.length == 11 && phone.startsWith("1")) {
            setBtnChangeUi(true)
        } else {
            setBtnChangeUi(false)
        }
    }

    /**
     * Returns early when Next is already in the requested state, so the check that runs on every
     * keystroke does not keep resetting the background.
     */
    private fun setBtnChangeUi(isCanClick: Boolean) {
        if (isCanClick) {
            if (tv_next.isEnabled) return
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(com.cyvalia.common.R.drawable.solid_btn_main_r25)
        } else {
            if (!tv_next.isEnabled) return
            tv_next.setBackgroundResource(com.cyvalia.common.R.drawable.solid_btn_gray_r25)
            tv_next.isEnabled = false
        }
    }

}
