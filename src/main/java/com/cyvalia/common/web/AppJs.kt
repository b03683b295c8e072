/*
 * Bridges a WebView page to the native app through @JavascriptInterface methods. The page can read
 * app, device and session values, and it can trigger native actions: ARouter navigation, dialogs,
 * toasts, login checks, sharing and purchase flows. The host sets mBackView, mTitleBar and
 * mWebView after construction, and the methods that use them null-check each one, so calls made
 * before assignment change nothing. WebView runs bridge calls off the main thread, so methods that
 * touch views or show dialogs post their work with runOnUiThread. Page payloads arrive as JSON
 * strings, which Gson or fastjson parse into entity classes, and the open methods let subclasses
 * change behaviour for a particular page.
 */
package com.cyvalia.common.web

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.cyvalia.api.entity.LepBuyInfo
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.classbean.ClassInfo
import com.cyvalia.api.entity.lep.DubbShow
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.SharePojo
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startBookDetailActivity
import com.cyvalia.common.constant.startPayDetailActivity
import com.cyvalia.common.constant.startSweepAddActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.dialog.startVerification
import com.cyvalia.common.kt.LoginOut
import com.cyvalia.common.kt.LoginOutAndClear
import com.cyvalia.common.kt.checkAliPayInstalled
import com.cyvalia.common.kt.checkAndToLogin
import com.cyvalia.common.kt.checkAndToLoginWithRefreshEvent
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.share.createShareDialog
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.common.util.version.APKVersionCodeUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONException

/**
 * Web端JS交互对象
 */
open class AppJs(val mActivity: Activity) {

    /**
     * Back control that setBackVisible and clearHistory show or hide; while it is null those calls
     * leave the screen unchanged.
     */
    var mBackView: View? = null

    /**
     * Only setTitleBackgroundColor uses this, and it applies no color at all while the field is
     * null, not even to the status bar.
     */
    var mTitleBar: View? = null


    /**
     * Only clearHistory reads this WebView.
     */
    var mWebView: WebView? = null

    /**
     * Falls back to an empty string so the page never receives null; getLanguage and getArea below
     * follow the same rule.
     */
    @JavascriptInterface
    fun getAppVersion() = APKVersionCodeUtils.getVerName(mActivity) ?: ""

    @JavascriptInterface
    fun getLanguage() = AppUtils.getSysTemLalanguage(mActivity) ?: ""

    @JavascriptInterface
    fun getArea() = ConfigApplication.getInstance().pAreaTip?.code ?: ""

    /**
     * Returns 2 on a pad and 1 otherwise, as a number the page can compare directly.
     */
    @JavascriptInterface
    fun getIsPad() = if (ConfigApplication.getInstance().isPad) 2 else 1

    @JavascriptInterface
    fun getToken(): String {
        // An empty or null session token returns "" without calling the encoder.
        var phoneAESToker = ""
        if (!TextUtils.isEmpty(ConfigApplication.getInstance().pUserToken)) {
            phoneAESToker = Des3Util.encode(ConfigApplication.getInstance().pUserToken)
            // The regex replaces every space in the encoded text, not only the leading and
            // trailing ones.
            phoneAESToker = phoneAESToker.replace(" ".toRegex(), "")
        }
        return phoneAESToker
    }


    @JavascriptInterface
    fun checkTokenValidation() {
        // Sends the token check with no parameters; only onError reacts, and success and failure
        // do nothing.
        createRequest(mActivity)
            .startRequest(lelConsts.CHECK_TOKEN, null, object : lelCommonRequestCallback<String>() {
                override fun onFailures(e: Exception?) {}

                override fun onRequsetResultUI() {}

                override fun onSuccess(result: String?) {
                    //TODO 如果需要做token校验 需在这里做处理
                }

                override fun onError(msg: String?) {
                    // equals on a nullable String returns false for null, so only these two exact
                    // codes log the user out, running LoginOut before LoginOutAndClear.
                    if (msg.equals("-6006") || msg.equals("-8018")) {
                        mActivity.LoginOut()
                        mActivity.LoginOutAndClear()
                    }
                }
            })
    }


    @JavascriptInterface
    fun getVersionCode() = APKVersionCodeUtils.getVersionCode(mActivity)

    @JavascriptInterface
    fun getOuterParametersToken(): String {
        var obj=""
        try {
            // Returns the toString of the built parameter object; if building it throws
            // JSONException, the page gets "".
            obj=StringTUtils.OuterParametersToken(mActivity).toString()
        } catch (e: JSONException) { }
        return obj
    }

    /**
     * These three getters return fixed strings from code, not values read from config.
     */
    @JavascriptInterface
    fun getPublishId() = "4557013890008064"

    @JavascriptInterface
    fun getSource() = "ANDROID"

    @JavascriptInterface
    fun getAppType() = "2"


    @JavascriptInterface
    open fun getThisClassAnnouncement(classJson: String?) {
        // Null or empty input is ignored; otherwise the JSON becomes a ClassInfo passed as a
        // serializable extra.
        if (!TextUtils.isEmpty(classJson)) {
            val classInfo = Gson().fromJson(classJson, ClassInfo::class.java)
            ARouter.getInstance()
            .build("/user/SingleClassMsg")
            .withSerializable("classInfo",classInfo).navigation()
        }
    }

    @JavascriptInterface
    open fun enterClassInfo(url: String?) {
        // The common parameters are joined with "&", so the incoming url is expected to carry a
        // query already: page?id=1 becomes page?id=1& followed by the parameters.
        var last = url + "&" + lelConsts.HtmlComParam(mActivity)
        ARouter.getInstance()
            .build("/user/ClassInfoDetailActivity")
            .withString("openurl", last).navigation()
    }

    @JavascriptInterface
    open fun setBackVisible(visible: Boolean) {
        mActivity.runOnUiThread {
            // INVISIBLE hides the back control but keeps its layout space, so the title does not
            // shift.
            mBackView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    @JavascriptInterface
    fun clearHistory() {
        mActivity.runOnUiThread {
            mWebView?.clearHistory()
            // With the history cleared there is nothing left to go back to, so the back control is
            // hidden as well.
            mBackView?.visibility = View.INVISIBLE
        }
    }

    @JavascriptInterface
    fun setTitleBackgroundColor(hex: String) {
        mActivity.runOnUiThread {
            mTitleBar?.run {
                try {
                    // Color.parseColor throws IllegalArgumentException for text it cannot read,
                    // such as "#12345"; the catch then skips the status bar line, so neither bar
                    // changes.
                    setBackgroundColor(Color.parseColor(hex))
                    // The status bar gets the same color, and its icons are always set dark.
                    ImmersionBar.with(mActivity).statusBarColor(hex)
                        .statusBarDarkFont(true).init()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JavascriptInterface
    fun openBookDetails(bookId: String?) {
        // The login check runs first, so a login prompt can appear even when bookId is blank.
        if (checkAndToLogin() && bookId.isNotNullOrBlank()) {
            ARouter.getInstance()
                .build(startBookDetailActivity(mActivity))
                .withString("bookId", bookId).navigation()
        }
    }

    @JavascriptInterface
    fun enterBookDetail(bookInfo: String?) {
        if (checkAndToLogin() && !TextUtils.isEmpty(bookInfo)) {
            // A JSON body that parses to null skips enterBook without any message.
            val book = Gson().fromJson(bookInfo, MyBook::class.java)
            book?.run {
              enterBook(this)
            }
        }
    }

    /**
     * 配音秀
     */
    @JavascriptInterface
    fun dubbingShow(json: String) {
        mActivity.runOnUiThread {
            if (json.isNotNullOrEmpty()) {
                // Parsing happens on the UI thread; a null result leaves the lambda before any
                // request or loading indicator starts.
                val dubbShow = Gson().fromJson(json, DubbShow::class.java) ?: return@runOnUiThread
                getDubbShowInfo(dubbShow)
            }
        }
    }

    /**
     * 配音秀单品查询
     */
    private fun getDubbShowInfo(dubbShow: DubbShow) {
        (mActivity as BaseActivity).showLoading()
        // The loading indicator comes from the cast just above, so the host must be a
        // BaseActivity. The query sends moduleCode and bookId and reads the templateOut field of
        // the response.
        createRequest(mActivity)
            .addParameters("moduleCode", dubbShow.moduleCode,"bookId",dubbShow.bookId)
            .startRequest(lelConsts.GET_QUERYDATA, "templateOut", object : lelCommonRequestCallback<QueryTemplateOut>() {
                override fun onRequsetResultUI() {
                    // Hides the indicator shown before the request was sent.
                    mActivity.hideLoading()
                }

                override fun onSuccess(queryDataOut: QueryTemplateOut?) {
                    run {
                        if (queryDataOut == null) {
                            // A missing result and a wrong template both show the same data-error
                            // toast and open nothing.
                            ToastLepUtils.showShort(mActivity, mActivity.getString(R.string.msg_data_error))
                            return
                        }
                        //只有模板 T007 才进入该页面
                        if (queryDataOut.templateCode != "T007") {
                            ToastLepUtils.showShort(mActivity, mActivity.getString(R.string.msg_data_error))
                            return
                        }
                        // A bookId of 12 and moduleCode M1 give "12_M1"; with no bookId the key
                        // becomes "DubbingShowM1".
                        queryDataOut.keyPath = if (dubbShow.bookId != null) "${dubbShow.bookId}_${dubbShow.moduleCode}" else "DubbingShow${dubbShow.moduleCode}"
                        queryDataOut.moduleCode = dubbShow.moduleCode
                        queryDataOut.staus = -1
                        // -1 marks an absent book in both boolI and the attached MyBook.
                        queryDataOut.boolI = dubbShow.bookId ?: -1
                        queryDataOut.book = MyBook().apply { bookId = dubbShow.bookId ?: -1 }
                        queryDataOut.lepActivityInfoType = 3
                        queryDataOut.lepActivityInfoId = dubbShow.id
                        queryDataOut.queryTempTitle = dubbShow.resourceEnName
                        // The whole filled-in QueryTemplateOut travels as one serializable extra
                        // under the key "moduleCode".
                        ARouter.getInstance().build("/lesson/StoryDubbingActivity").withSerializable("moduleCode", queryDataOut).navigation()
                    }
                }

                override fun onFailures(e: Exception?) {
                    // A transport failure shows a fixed timeout text; a server error in onError
                    // shows the server's own message.
                    run { StringTUtils.requestBackLogShow(mActivity, "请求超时") }
                }

                override fun onError(msg: String?) {
                    run { StringTUtils.requestBackLogShow(mActivity, msg) }
                }
            })
    }

    /**
     * 进入书籍
     */
    private fun enterBook(book: MyBook) {
        // The local value has the same name as its class, and the later IntoCompleteActivity call
        // goes through this instance.
        val GetBookCommon = GetBookCommon()
        GetBookCommon.getBookDetail(book, mActivity, object : GetBookCommon.OnGetBookInfoCallBack {
            override fun getCompelete() { }

            override fun getCompeletSuccess(boolinfo: Any) {
                // The book screen is opened on the UI thread with the book and the info object the
                // callback returned.
                mActivity.runOnUiThread { GetBookCommon.IntoCompleteActivity(mActivity, book, boolinfo) }
            }
        })
    }

    /**
     * The result tells the caller whether the user is logged in; openBookDetails, enterBookDetail
     * and testAgainOPW use it as their gate.
     */
    @Deprecated("会回到首页，建议用checkAndToLoginWithRefreshEvent再对接刷新")
    @JavascriptInterface
    fun checkAndToLogin() = mActivity.checkAndToLogin()

    @JavascriptInterface
    fun checkAndToLoginWithRefreshEvent() = mActivity.checkAndToLoginWithRefreshEvent()

    /**
     * token失效处理
     */
    @JavascriptInterface
    open fun tokenFail() {
        // Passes "-8018", one of the two codes that checkTokenValidation treats as grounds to log
        // out.
        StringTUtils.requestBackLogShow(mActivity, "-8018")
    }

    /**
     * 再测一次
     */
    @JavascriptInterface
    fun testAgainOPW() {
        if (checkAndToLogin()) {
            // Opens the record screen again with parttest_type set to 1.
            ARouter.getInstance().build("/lesson/OpwRecordActivity")
                .withInt("parttest_type", 1).navigation()
        }
    }

    /**
     * 分享
     */
    @JavascriptInterface
    fun share(shareJsonString: String?) {
        mActivity.runOnUiThread {
            shareJsonString?.run {
                try {
                    // A null string, a null parse result and a fastjson parse error all end in the
                    // same share-error toast.
                    val sharePojo = JSONObject.parseObject(this, SharePojo::class.java)
                    sharePojo?.run {
                        createShareDialog(mActivity, this).showDialog()
                    }
                            ?: mActivity.toast(mActivity.getString(R.string.msg_share_error))
                } catch (e: com.alibaba.fastjson.JSONException) {
                    e.printStackTrace()
                    mActivity.toast(mActivity.getString(R.string.msg_share_error))
                }
            }
                    ?: let {
                        // Runs when the page passed a null string.
                        mActivity.toast(mActivity.getString(R.string.msg_share_error))
                    }
        }
    }

    /**
     * 消息提示
     */
    @JavascriptInterface
    fun toast(msg:String) {
        // Posted to the UI thread because bridge calls arrive on another thread.
        mActivity.runOnUiThread { mActivity.toast(msg) }
    }

    /**
     * 微信客服
     */
    @JavascriptInterface
    open fun wxCustomerService(serviceType:String){
        // Hands the service type to requestCustomer unchanged.
        mActivity.requestCustomer(serviceType)
    }

    @JavascriptInterface
    open fun OpenBookBuy(url:String?){
        if (!TextUtils.isEmpty(url)) {
            // The pay page opens only after the verification dialog reports a pass; an empty url
            // skips the dialog entirely.
            mActivity.startVerification(object : VerificationDialog.PassListener {
                override fun onPass() {
                    ARouter.getInstance()
                        .build(startPayDetailActivity(mActivity))
                        .withString("url", url).navigation()
                }
            })
        }
    }

    /**
     * 打开新的H5 界面
     */
    @JavascriptInterface
    open fun targetPage(url: String) {
        // targetPage and targetPageSecond do the same thing: each opens the web screen with the
        // url unchanged.
        ARouter.getInstance()
            .build(startWebActivity(mActivity))
            .withString("url", url)
            .navigation()
    }

    /**
     * 返回各应用是否已安装，如 [1,0]
     */
    @JavascriptInterface
    open fun Detection_program_installation(data: Array<String>): String {
        // Builds JSON array text by hand: one 1 or 0 per name, a comma after every entry except
        // the last, and "]" added with the last entry. Input ["weixin","foo"] with WeChat
        // installed gives "[1,0]".
        var jsdata = "["
        var i = 0
        for (message in data) {
            if (message == "weixin") {
                // Creates a WeChat SDK client only to ask isWXAppInstalled; the false argument
                // turns off signature checking.
                val api = WXAPIFactory.createWXAPI(mActivity, "WX_APP_ID_PLACEHOLDER", false)
                if (api.isWXAppInstalled) {
                    jsdata += if (i != data.size - 1) {
                        "1,"
                    } else {
                        "1]"
                    }
                } else {
                    jsdata += if (i != data.size - 1) {
                        "0,"
                    } else {
                        "0]"
                    }
                }
            } else if (message == "alipays") {
                if (mActivity.checkAliPayInstalled()) {
                    jsdata += if (i != data.size - 1) {
                        "1,"
                    } else {
                        "1]"
                    }
                } else {
                    jsdata += if (i != data.size - 1) {
                        "0,"
                    } else {
                        "0]"
                    }
                }
            } else {
                // Names other than "weixin" and "alipays" always report 0.
                jsdata += if (i != data.size - 1) "0," else "0]"
            }
            i++
        }
        // An empty array never reaches the branch that closes the bracket, so it needs this
        // explicit "[]".
        return if (data.isEmpty()) "[]" else jsdata
    }


    @JavascriptInterface
    open fun targetPageSecond(url: String) {
        ARouter.getInstance()
            .build(startWebActivity(mActivity))
            .withString("url", url)
            .navigation()
    }

    /**
     *  开通会员
     */
    @JavascriptInterface
    open fun ShowVipFunction(data: String?) {
        // A book_type of 1 shows the buy dialog, and any other value goes straight to getBuyOrder.
        // Null input, a null parse result or a fastjson error shows the get-data error toast.
        mActivity.runOnUiThread {
            data?.run {
                try {
                    val buyInfo = JSONObject.parseObject(this, LepBuyInfo::class.java)
                    buyInfo?.run {
                        if (book_type == 1) {
                            mActivity.showBuyDialog(this)
                        }else{
                            mActivity.getBuyOrder(this)
                        }
                    } ?: mActivity.toast(mActivity.getString(R.string.msg_get_data_error))
                } catch (e: com.alibaba.fastjson.JSONException) {
                    e.printStackTrace()
                    mActivity.toast(mActivity.getString(R.string.msg_get_data_error))
                }
            }
                    ?: let {
                        mActivity.toast(mActivity.getString(R.string.msg_get_data_error))
                    }
        }
    }

    /**
     * 添加绘本
     */
    @JavascriptInterface
    open fun addBook(){
        // The scan-to-add screen opens only after the verification dialog passes.
        mActivity.startVerification(object : VerificationDialog.PassListener {
            override fun onPass() {
                ARouter.getInstance().build(startSweepAddActivity(mActivity)).navigation()
            }
        })
    }

    /**
     * 电子绘本过期
     */
    @JavascriptInterface
    open fun addExpired(){
        mActivity.runOnUiThread {
        // Confirming runs the same verification and opens the same scan-to-add screen as addBook;
        // the dialog is dismissed whether or not the user confirms.
        val dialog = CommomDialogText(mActivity, R.style.dialog, "电子书使用权限已到期，如需\n继续使用，请使用新的解锁码", { dialog1, confirm ->
            if (confirm) {
                mActivity.startVerification(object : VerificationDialog.PassListener {
                    override fun onPass() {
                        ARouter.getInstance().build(startSweepAddActivity(mActivity)).navigation()
                    }
                })
            }
            dialog1.dismiss()
        })
        dialog.setPositiveButton(mActivity.getString(R.string.ok))
        dialog.show()
        }
    }

    /**
     * H5 返回：页面子类按 WebView 历史返回，这里关闭页面
     */
    @JavascriptInterface
    open fun jsToOcWitGoBack() {
        // Finishing happens on the UI thread; subclasses that move back through WebView history
        // override this method.
        mActivity.runOnUiThread { mActivity.finish() }
    }

    @JavascriptInterface
    open fun jsToOcWitGoBackLirbray(){
        mActivity.finish()
    }

    @JavascriptInterface
    open fun openBookPop(strAlert:String?){
        mActivity.runOnUiThread {
        // A blank or null alert shows nothing.
        if (strAlert.isNotNullOrBlank()) {
            CommomDialogText(mActivity, R.style.dialog_bottom_full, strAlert, { dialog, confirm ->
                if (confirm) {
                    // Confirming returns to the pad or phone main screen, with flags that ask it
                    // to refresh the library; the dialog closes either way.
                    ARouter.getInstance().build(if (ConfigApplication.getInstance().isPad) "/len/MainLenActivity" else "/main/MainActivity")
                            .withBoolean("IsOutBookExp", true)
                            .withBoolean("FocusUpdateLibrary", true).navigation()
                }
                dialog.dismiss()
            }).show()
        }
        }
    }
}
