/*
 * Final step of a phone-based password flow. It reads the phone number, verification code, send
 * type and a numeric type from the launching intent, and it sets the screen title from that type.
 * Every edit to et_pwd re-runs checkInputInfo, which sets the state of the complete button.
 * Tapping that button calls postValidCode, which posts the encoded fields through mCommonService.
 * On success it caches the returned user data, routes to the main or login screen and finishes.
 * initView registers both handlers, so it always runs before they read the lateinit fields it
 * assigns.
 */
package com.cyvalia.lenapp.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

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
import com.cyvalia.lenapp.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

class SetPasswordLenActivity : BaseActivity(), View.OnClickListener {
    lateinit var vCode: String
    lateinit var phoneNumber: String
    lateinit var codeType: String
    /**
     * Flow selector from the intent: values 0 to 3 pick the title here and the destination after
     * success; any other value keeps the layout's title and navigates nowhere.
     */
    var type: Int = 0
    /**
     * Holds the untrimmed text that is actually submitted; checkInputInfo works on its own trimmed
     * local copy instead.
     */
    var pwd: String = ""
    override fun onBindLayout(): Int {
        return R.layout.activity_set_password_len
    }

    override fun initView() {
        // A missing extra becomes the text "null" rather than an empty string, because toString is
        // called on a nullable value.
        vCode = intent.getStringExtra("vCode").toString()
        phoneNumber = intent.getStringExtra("phone").toString()
        codeType = intent.getStringExtra("sendType").toString()
        type = intent.getIntExtra("type",0)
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
        // Only onTextChanged acts, so the button state is recomputed on every edit, deletions
        // included.
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInputInfo()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_complete -> {
                postValidCode()
            }
        }
    }

    private fun postValidCode() {
        pwd = findViewById<EditText>(R.id.et_pwd).text.toString()
        // Only emptiness is checked here; the length and letter-digit rules live in
        // checkInputInfo, which sets the button state.
        if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.modify_password_set))
            return
        }
        // Phone number, code and password are passed through Des3Util.encode, while sendType is
        // sent as is.
        val jo = JSONObject().apply {
            put("phoneNumber", Des3Util.encode(phoneNumber))
            put("sendType", codeType)
            put("vcode", Des3Util.encode(vCode))
            put("pwd", Des3Util.encode(pwd))
        }
        val request = GetRequestBody(context, jo)
        mCommonService.postValidCode(request)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                // Failures show only as a toast of the message, or of the throwable's string when
                // the message is null; the screen stays open for another try.
                override fun onError(t: Throwable) {
                    toast(t.message ?: t.toString())
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {

                }

                override fun onNext(value: Any) {
                    // The emitted value is cast to UserInfo, and each part is cached only when it
                    // is non-null. For example, a response carrying a token but no apiBsStudentOut
                    // stores just the token under studentToken_v2.
                    val userInfo = value as UserInfo
                    if (userInfo.studentCorporationon!= null) {
                        StringTUtils.putCachePrf("corporationInformation", userInfo.studentCorporationon!!,
                            SharedPrefStuUtils.getInstance(context).pref)
                    }
                    if (userInfo.token!=null) {
                        SharedPrefStuUtils.getInstance(context).putString("studentToken_v2",userInfo.token!!)
                    }
                    if (userInfo.apiBsStudentOut != null) {
                        saveUserInfo(this@SetPasswordLenActivity,userInfo)
                    }
                    // Types 0 and 1 go to the main screen, and 2 and 3 go back to login; finish
                    // runs for every type, so this screen leaves the back stack after success.
                    when(type) { 
                        0 -> {
                            ARouter.getInstance().build(startMainActivity(this@SetPasswordLenActivity))
                                .navigation()
                        }
                        1 -> {
                            ARouter.getInstance().build(startMainActivity(this@SetPasswordLenActivity))
                                .navigation()
                        }
                        2,3 -> {
                            ARouter.getInstance().build(startLoginActivity(this@SetPasswordLenActivity))
                                .navigation()
                        }
                    }

                    finish()
                }
            })
    }
    /**
     * Recomputes the complete button on each edit. The text is trimmed of every char at or below '
     * ', must be 6 to 20 chars long, and must contain at least one ASCII letter and one digit in
     * either order.
     */
    private fun checkInputInfo() {
        var pwd = this.findViewById<EditText>(R.id.et_pwd).text.toString()
        pwd = pwd.trim { it <= ' ' }
        //按规则匹配密码
        val rule = Regex(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*")
        // Worked cases: "abc123" passes; "abcdef" fails the regex because it has no digit; "a1b2"
        // fails on length 4; " ab12cd " trims to six chars and passes.
        if (TextUtils.isEmpty(pwd) ||
            pwd.length < 6 || pwd.length > 20 || !rule.matches(pwd)) {
            this.setBtnChangeUi(false, findViewById(R.id.tv_complete));
            return;
        }
        this.setBtnChangeUi(true, findViewById(R.id.tv_complete));
    }
    /**
     * Together with getSizeInDp, reports a width-based design size of 1280 dp.
     */
    override fun isBaseOnWidth() = true


    override fun getSizeInDp() = 1280f
}
