/*
 * Binds a phone number to the account identified by the "unionid" intent extra. Two text watchers
 * gate the buttons: a trimmed 11-character value starting with "1" fills phoneNumber and enables
 * the code button, and a 6-character code enables submit. The code button requests an SMS code
 * through a lazily created GetCodeCommonRequest. Submit posts phone, sendType, code and unionid to
 * postValidCode, stores the returned token and user data, then opens the main screen. The
 * request's Disposable is kept so onDestroy can dispose it.
 */
package com.cyvalia.lenapp.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.login.CodeBean
import com.cyvalia.api.entity.login.UserInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.StatsConfig
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startMainActivity
import com.cyvalia.common.getcode.GetCodeCommonRequest
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.saveUserInfo
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.lenapp.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject
import java.util.HashMap

class BindAccountLenActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read once in initView and sent as-is, so it is null when the intent has no "unionid" extra.
     */
    private var unionid: String? = null
    /**
     * Created on the first getCode call and reused, so later code requests go through the same
     * instance bound to tvBindCode.
     */
    private var request: GetCodeCommonRequest? = null
    /**
     * Holds either a number that passed the phone-field check or an empty string, never partial
     * input.
     */
    private var phoneNumber = ""
    private var codeMd5: String? = null
    /**
     * Each submit overwrites this with the newest subscription, so only the latest request is
     * disposed in onDestroy.
     */
    private var validDisposable: Disposable? = null
    /**
     * The same value is sent when requesting the code and when validating it, so both calls match.
     */
    private var sendType = "wx_for_xiaofan"
    override fun onBindLayout(): Int = R.layout.activity_bind_account_len

    override fun initView() {
        unionid = intent.getStringExtra("unionid")
        findViewById<TextView>(R.id.tvBindCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: " 1" followed by ten digits trims to 11 characters starting with "1"
                // and is accepted; ten digits, or eleven starting with "2", clear phoneNumber and
                // disable the button.
                var trimmed = s.toString().trim()

                if (trimmed.length == 11 && trimmed.startsWith("1")) {
                    phoneNumber = trimmed
                    setBtnChangeUi(true,findViewById<TextView>(R.id.tvBindCode))
                } else {
                    phoneNumber = ""
                    setBtnChangeUi(false,findViewById<TextView>(R.id.tvBindCode))
                }
            }

        })

        findViewById<EditText>(R.id.et_code).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var trimmed = s.toString().trim()
                // Only exactly 6 characters enable submit; typing a seventh disables it again.
                if (trimmed.length==6){
                    codeMd5 =  findViewById<EditText>(R.id.et_code).text.toString().trim()
                    setBtnChangeUi(true,findViewById<TextView>(R.id.tvSubmit))
                }else{
                    setBtnChangeUi(false,findViewById<TextView>(R.id.tvSubmit))
                }
            }

        })

    }

    override fun isBaseOnWidth(): Boolean = true

    override fun getSizeInDp(): Float = 1280F


    override fun initData() {
    }

    override fun onDestroy() {
        // Disposing before super keeps an in-flight validation from navigating or toasting after
        // the activity is gone.
        validDisposable?.dispose()
        super.onDestroy()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                // Finishing after navigation keeps Back from returning to this screen.
                ARouter.getInstance().build(startLoginActivity(this)).navigation()
                finish()
            }
            R.id.tvBindCode -> {
                getCode()
            }

            R.id.tvSubmit -> {
               postValidCode()
            }
        }
    }

    private fun getCode() {
        // phoneNumber is empty while the phone field fails the 11-character check.
        if (phoneNumber.isEmpty()) {
            toast(getString(com.cyvalia.common.R.string.register_activity_empty_username))
            return
        }

        if (request == null) {
            request = GetCodeCommonRequest(this, findViewById<TextView>(R.id.tvBindCode), false, 1)
        }
        // onSumbit only records a count event; onComplete does nothing.
        request?.getCode(phoneNumber, sendType, object : GetCodeCommonRequest.CallBacks {
            override fun onSumbit(result: CodeBean?) {
                val eventCountMap = HashMap<String, String>()
                eventCountMap["注册获取验证码按键"] = "获取短信验证码"
                StatsConfig.onCountEvent(getContext(), "register_code_button_01", eventCountMap)
            }

            override fun onComplete() {
            }

        })
    }

    private fun postValidCode() {
        // Android's JSONObject.put drops the key when the value is null, so "unionid" is left out
        // when the extra was missing.
        var params = JSONObject()
        params.put("phoneNumber", Des3Util.encode(phoneNumber))

        params.put("sendType", sendType)
        params.put("vcode", Des3Util.encode(findViewById<EditText>(R.id.et_code).text.toString().trim()))

        params.put("unionid", unionid)

        val body = GetRequestBody(context, params)
        // Both transformers are applied before subscribing, so failures reach onError rather than
        // throwing.
        mCommonService.postValidCode(body).compose(RxAdapter.schedulersTransformer()).compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any?> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        validDisposable = d
                    }

                    override fun onNext(t: Any) {
                        // Each field is saved only when non-null, but navigation to the main
                        // screen happens in every case.
                        val item = t as UserInfo
                        if (item.studentCorporationon!= null) {
                            StringTUtils.putCachePrf("corporationInformation",
                                item.studentCorporationon,
                                SharedPrefStuUtils.getInstance(this@BindAccountLenActivity.context).pref)
                        }
                        if(item.token!= null){
                            // The token is stored under "studentToken_v2".
                            SharedPrefStuUtils.getInstance(context).putString("studentToken_v2", item.token)
                        }
                        if (item.apiBsStudentOut != null) {
                            this@BindAccountLenActivity.saveUserInfo( item)
                        }
                        ARouter.getInstance().build(startMainActivity(this@BindAccountLenActivity)).navigation()
                        this@BindAccountLenActivity.finish()

                    }

                    override fun onError(e: Throwable) {
                        // Errors with no message show no toast.
                        e.message?.let { toast(it) }
                    }
                })



    }
    /**
     * Returns early when the button is already in the requested state, so the background is
     * swapped only on an actual change.
     */
    private fun setBtnChangeUi(isCanClick: Boolean, tvBtn: TextView) {
        if (isCanClick) {
            if (tvBtn.isEnabled)
                return
            else {
                tvBtn.setEnabled(true)
                tvBtn.setBackgroundResource(com.cyvalia.common.R.drawable.solid_btn_main_r25)
            }
        } else {
            if (!tvBtn.isEnabled)
                return
            else {
                tvBtn.setBackgroundResource(com.cyvalia.common.R.drawable.solid_btn_gray_r25)
                tvBtn.setEnabled(false)
            }

        }
    }
}
