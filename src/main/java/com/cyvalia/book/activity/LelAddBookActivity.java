/*
 * Hosts a WebView page for adding books and turns its JavaScript calls into native steps that look
 * up, choose, activate or redeem a book by SN code. The page loads with the user token encrypted
 * into its URL and talks back through the "jsCallAndroid" bridge. When the page submits a code,
 * checkBook encrypts it, queries the server and branches on the returned code type. The branches
 * open a book-choice dialog, route to another screen, show coupon dialogs or start activation. A
 * list choice is kept in indexBook and confirmed through showSureDialog before activationBook
 * posts it. The isReturn intent flag makes the look-up and activation paths post onFinishSweep and
 * ODReceiveEvent and finish instead of showing follow-up dialogs.
 */
package com.cyvalia.book.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.baidu.IpInfo;
import com.cyvalia.api.entity.book.ApiBookInfo;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.SnBookInfo;
import com.cyvalia.api.event.RefreshBookEvent;
import com.cyvalia.book.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.BookChoiceDialog;
import com.cyvalia.common.dialog.ComDialogTextBook;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.CouponDialog;
import com.cyvalia.common.dialog.DialogSNBookList;
import com.cyvalia.common.event.MainTabEvent;
import com.cyvalia.common.event.ODReceiveEvent;
import com.cyvalia.common.event.RefreshUserInfoEvent;
import com.cyvalia.common.event.msg.EventBusMsgs;
import com.cyvalia.common.event.onFinishSweep;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.RequestUtilsKt;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.lepRequest.wx.WxUtilsKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AndroidBug5497Workaround;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.util.sp.SharedPrefUtils;
import com.cyvalia.common.web.AppJs;
import com.cyvalia.common.web.MyWebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 添加书籍h5页面
 */
public class LelAddBookActivity extends BaseActivity {
    WebView webView;
    /**
     * Start URL built by initWebView; onBackPressed compares the current page with it and with its
     * "/index" form to decide whether to close rather than step back.
     */
    private String intoUrl;
    private Context mContext;
    /**
     * Read once from the intent in initView; when true, lookup and activation results notify
     * listeners through EventBus and close this screen instead of showing follow-up dialogs.
     */
    private boolean isReturn = false;
    ProgressBar progressBar;
    ImageView reLoad, ivAddBookKeFu, ivAddBookHelp;
    RelativeLayout rlReload;
    ImageView llAddBookBack;
    private LelAddBookActivity mActivity;
    /**
     * Shared request helper from lelCommonRequest.getInstance(), used by checkBook and
     * activationBook to post JSON bodies.
     */
    private lelCommonRequest commonRequest;
    FrameLayout mFrameLayout;
    /**
     * Position of the book picked in the SN list dialog: checkBook resets it to 0, a tap stores
     * the tapped index, and -1 means nothing is selected.
     */
    private int indexBook;
    private static final int REQUESTCODE = 12354;
    /**
     * Keeps the most recent confirmation dialog opened by showSureDialog; each call replaces it.
     */
    private ComDialogTextBook comDialogTextBook;
    /**
     * Phone-only list dialog of candidate books; it stays null on pads, which use
     * BookChoiceDialog, so every use checks for null first.
     */
    private DialogSNBookList dialogSN;

    @Override
    public int onBindLayout() {
        return R.layout.activity_lel_add_book;
    }


    /**
     * mContext and mActivity are assigned before initWebView runs, because the URL parameters are
     * built from mContext.
     */
    @Override
    public void initView() {
        llAddBookBack = (ImageView) findViewById(R.id.llAddBookBack);
        ivAddBookKeFu = findViewById(R.id.ivAddBookKeFu);
        ivAddBookHelp = findViewById(R.id.ivAddBookHelp);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reLoad = (ImageView) findViewById(R.id.reLoad);
        rlReload = (RelativeLayout) findViewById(R.id.rlReload);
        mFrameLayout = (FrameLayout) findViewById(com.cyvalia.common.R.id.mFrameLayout);

        // Defaults to false, so a plain launch shows the success and choice dialogs itself.
        isReturn = getIntent().getBooleanExtra("isReturn", false);
        AndroidBug5497Workaround.assistActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mContext = LelAddBookActivity.this;
        mActivity = this;
        commonRequest = lelCommonRequest.getInstance();
        // Listeners are attached after the WebView is set up, since the reload listener calls
        // initWebView again.
        initWebView();
        setListener();
    }

    @Override
    public void initData() {
    }

    /**
     * The WebView is paused and resumed along with the activity; any exception from these calls is
     * only logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume so the page stops its work while the activity is not in front.
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once history is cleared, canGoBack() is false when the user returns, so the next back
        // press closes the activity unless the page has moved on again.
        webView.clearHistory();
    }

    /**
     * Builds the start URL with the user token encrypted and stripped of spaces, then appends the
     * shared page parameters, giving HTMLWEB_HELP + "?token=" + token + "&" + params. When no
     * token is stored, the URL carries an empty token value.
     */
    private void initWebView() {
        String PUserToken = ConfigApplication.instance.getPUserToken();
        String userToken = "";
        if (!TextUtils.isEmpty(PUserToken)) {
            try {
                // If encryption throws, the raw token goes on unchanged and is still stripped of
                // spaces below.
                PUserToken = Des3Util.encode(PUserToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PUserToken = PUserToken.replaceAll(" ", "");
            userToken = PUserToken;
        }
        intoUrl = lelConsts.HTMLWEB_HELP + "?token=" + userToken + "&" + lelConsts.HtmlComParam(this.mContext);
        AppUtils.setWebViewAtr(this.webView, intoUrl, rlReload, this);
        // The chrome client drives progressBar and uses mFrameLayout and this activity for the
        // page's display needs.
        webView.setWebChromeClient(new MyWebChromeClient(progressBar, mFrameLayout, webView, this));
        //需要进行对象的映射
        MJavascriptInterface mji = new MJavascriptInterface(this);
        // The page reaches the methods of MJavascriptInterface through the global object named
        // "jsCallAndroid"; a reload from the reload button runs this whole setup again with a
        // newly encrypted token.
        webView.addJavascriptInterface(mji, "jsCallAndroid");
    }

    /**
     * Bridge object exposed to the page. WebView invokes JavascriptInterface methods off the UI
     * thread, so the method that opens dialogs posts its work with runOnUiThread.
     */
    private class MJavascriptInterface extends AppJs {
        private Activity activity;

        public MJavascriptInterface(Activity activity) {
            super(activity);

        }

        @JavascriptInterface
        //此方法jS会调用
        public void jsCallAndroidCopy(String content) {
            // An empty or null string is ignored, so nothing reaches the clipboard.
            if (!TextUtils.isEmpty(content)) {
                AppUtils.copyStr(content, mContext);
            }
        }

        @JavascriptInterface
        //此方法jS会调用
        public void jsCallAndroidImmediately(final String content) {
            // checkBook shows loading and dialogs, so the call is moved onto the UI thread; blank
            // content is dropped there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(content)) {
                        checkBook(content);
                    }
                }
            });
        }

        @JavascriptInterface
        //此方法jS会调用
        public void jsCallAndroidScanCode(final String content) {
            // The content is ignored and the screen simply closes.
            finish();
        }

        @JavascriptInterface
        //此方法jS会调用
        public void jsCallAndroidProblem(String content) {
            // The content only gates the call; it is not handed on to the feedback screen.
            if (!TextUtils.isEmpty(content)) {
                ARouter.getInstance().build("/user/FeedBackActivity").navigation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // copyBackForwardList() can return no current item, and that NullPointerException is
            // caught here. The activity finishes on back whenever the page does not step back.
            String url = webView.copyBackForwardList().getCurrentItem().getOriginalUrl();
            // Example: with intoUrl "X", a current page of "X/index" closes the activity even when
            // history exists, while a deeper page steps back one entry.
            if (webView.canGoBack() && !url.equals(intoUrl) && !url.equals(intoUrl + "/index")) {
                webView.goBack(); //后退
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached when the page did not step back, including after a caught NullPointerException.
        super.onBackPressed();
        finish();
    }

    /**
     * 这里写关于页面所有的事件
     */
    private void setListener() {
        // 点击重新加载
        reLoad.setOnClickListener(v -> {
            // The reload panel is hidden and the WebView shown before the page reloads with a
            // rebuilt URL.
            rlReload.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            initWebView();
        });
        //返回键
        llAddBookBack.setOnClickListener(view -> {
            // Unlike the system back key, this button steps back whenever history exists, even on
            // the start page, and only otherwise uses onBackPressed.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
        });
        //认证帮助
        ivAddBookHelp.setOnClickListener(v -> {
            // Opens the shared web screen on the authentication help page.
            ARouter.getInstance().build(ARouterCommonKt.startWebActivity(this))
                    .withString("url", lelConsts.AUTHENTICATION_HELP)
                    .navigation();
        });
        //客服
        ivAddBookKeFu.setOnClickListener(v -> {
            // The string "1,5" and the false flag are passed to requestCustomer as they are.
            WxUtilsKt.requestCustomer(this,"1,5", false);
        });
    }
    /**
     * 激活书本
     */
    public void activationBook(ApiBookInfo snBook, MyBook apiMyBookshelf) {
        // A null SN code throws inside this try, so the failure is only logged and no request is
        // sent.
        try {
            String sn = snBook.getSnCode().trim();
            if (TextUtils.isEmpty(sn)) {
                ToastLepUtils.showShort(mContext, getString(com.cyvalia.common.R.string.add_book_tip_input_book_sn));
                return;
            }
            // The request carries the "unknown" area text for city and province, a fixed
            // longitude/latitude pair and the encrypted SN.
            IpInfo ipInfo = new IpInfo();
            ipInfo.setCity(getString(com.cyvalia.common.R.string.add_book_area_unknow));
            ipInfo.setProvince(getString(com.cyvalia.common.R.string.add_book_area_unknow));
            ipInfo.setLongitudeAndLatitude(new Double[]{121.47, 31.23});
            ipInfo.setSNCode(Des3Util.encode(sn));
            // The book id is turned into a string by concatenating it with an empty string.
            ipInfo.setBookId(snBook.getBookId() + "");
            // The base token parameters are built first, and the book details go under the "data"
            // key.
            JSONObject object = StringTUtils.OuterParametersTokenFast(this);
            object.put("data", ipInfo);
            Gson gson = new Gson();
            // Gson turns the fastjson object, with its nested IpInfo, into the JSON body sent to
            // STUDENT_BOOKID_GETBOOK.
            commonRequest.upLoadData(gson.toJson(object), lelConsts.STUDENT_BOOKID_GETBOOK,
                    new lelCommonRequestCallback<String>() {

                        @Override
                        public void onSuccess(String data) throws JSONException {
                            // 平板上使用的是 BookChoiceDialog，dialogSN 可能为空
                            if (dialogSN != null) {
                                dialogSN.dismiss();
                            }
                            // In return mode the caller is told through both events and the screen
                            // closes; otherwise the success dialog is shown.
                            if (isReturn) {
                                EventBus.getDefault().post(new onFinishSweep());
                                EventBus.getDefault().post(new ODReceiveEvent());
                                finish();
                            } else {
                                alertDialog();
                            }
                        }

                        @Override
                        public void onFailures(Exception error) {
                            // A failed request in return mode ends exactly like a success, so the
                            // caller is notified either way; otherwise only a timeout toast
                            // appears.
                            if (isReturn) {
                                EventBus.getDefault().post(new onFinishSweep());
                                EventBus.getDefault().post(new ODReceiveEvent());
                                finish();
                            } else {
                                ToastLepUtils.showShort(mContext, "请求超时");
                            }
                        }

                        @Override
                        public void onError(String code) {
                            // Only the codes "-6006" and "-8018" go to requestBackLogShow; any
                            // other code is shown as a short toast.
                            if (code.equals("-6006") || code.equals("-8018")) {
                                StringTUtils.requestBackLogShow(mContext, code);
                            } else {
                                ToastLepUtils.showShort(mContext, code);
                            }
                        }

                        @Override
                        public void onRequsetResultUI() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void alertDialog() {
        // The dialog closes on either button; only the negative choice (sure == false) leads on to
        // the book tab.
        CommomDialogText text = new CommomDialogText(mContext, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.add_book_success), (dialog, sure) -> {
            dialog.dismiss();
            if (!sure) {
                ARouter.getInstance().build(ARouterCommonKt.startMainActivity(this));
                // MainTabEvent(1, 1) is also received by this activity's own subscriber, which
                // finishes it as well.
                EventBus.getDefault().post(new MainTabEvent(1, 1));
                EventBus.getDefault().post(new RefreshBookEvent());
                finish();
            }
        });
        text.setNegativeButton(getString(com.cyvalia.common.R.string.chakanshuben));
        text.setPositiveButton(getString(com.cyvalia.common.R.string.guanbi));
        text.show();
    }


    //弹出查书框
    private void checkBook(String code) {
        // The selection is reset for each lookup so an earlier pick does not carry over.
        indexBook = 0;
        try {
            String sn = code.trim();
            if (TextUtils.isEmpty(sn)) {
                ToastLepUtils.showShort(mContext, getString(com.cyvalia.common.R.string.add_book_tip_input_book_sn));
                return;
            }
            // The length check runs after trimming; for example a 17-character code is rejected
            // with the correct-SN tip and no request is sent.
            if (sn.length() > 16) {
                ToastLepUtils.showShort(mContext, getString(com.cyvalia.common.R.string.add_book_tip_input_currect_book_sn));
                return;
            }
            // The body takes the form of the base token parameters plus data: {SNCode: encrypted
            // SN}.
            JSONObject object = StringTUtils.OuterParametersTokenFast(this);
            JSONObject object1 = new JSONObject();
            object1.put("SNCode", Des3Util.encode(sn));
            object.put("data", object1);
            // showLoading here is paired with hideLoading in onRequsetResultUI.
            showLoading();
            commonRequest.upLoadData(object.toString(), lelConsts.STUDENT_SN_GETBOOKS, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject data) {
                    if (data != null) {
                        // The "result" object is re-serialised by fastjson and parsed by Gson into
                        // SnBookInfo.
                        SnBookInfo snBookInfo = new Gson().fromJson(data.getJSONObject("result").toJSONString(), SnBookInfo.class);
                        if (isReturn) {
                            // In return mode only code types 0 to 3 are handled: 0 opens the
                            // choice dialog, and 1, 2 and 3 notify the caller and close; any other
                            // value does nothing.
                            switch (snBookInfo.getCodeType()) {
                                case 0: {
                                    showDialogOD2(snBookInfo);
                                    break;
                                }
                                case 1:
                                case 2:
                                case 3: {
                                    EventBus.getDefault().post(new onFinishSweep());
                                    EventBus.getDefault().post(new ODReceiveEvent());
                                    finish();
                                    break;
                                }
                            }
                        } else {
                            // Outside return mode the code types branch as follows: 2 activates, 1
                            // explains, 0 lists choices, 3 opens book info, 5 binds coupons, 7
                            // offers to use and 8 exchanges; any other value is ignored.
                            if (snBookInfo.getCodeType() == 2) {
                                //激活
                                enterBookAci(snBookInfo.getApiMyBookshelf());
                            } else if (snBookInfo.getCodeType() == 1) {
                                //收书讲解
                                CommomDialogText text = new CommomDialogText(mContext, com.cyvalia.common.R.style.dialog, snBookInfo.getFlagShip(), new CommomDialogText.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean sure) {
                                        // Confirming posts a type-0 message, opens the main screen
                                        // on fragment 2 with the publish id, and sets the
                                        // FocusUpdateLibrary flag in shared preferences.
                                        if (sure) {
                                            //去收书讲解页面
                                            EventBusMsgs eventBusMsg = new EventBusMsgs();
                                            eventBusMsg.setMsgTyple(0);
                                            EventBus.getDefault().post(eventBusMsg);
                                            ARouter.getInstance().build(ARouterCommonKt.startMainActivity(LelAddBookActivity.this))
                                                    .withInt("JumpFragment", 2)                                     // 默认去哪个页面
                                                    .withString("publishId", snBookInfo.getPublishId())      // 收书讲解图片
                                                    .navigation();
                                            SharedPrefUtils.getInstance(mContext).putBoolean("FocusUpdateLibrary", true);
                                        }
                                        // The dialog is dismissed whichever button was pressed.
                                        dialog.dismiss();
                                    }
                                });
                                text.setPositiveButton(getResources().getString(com.cyvalia.common.R.string.confirm));
                                text.show();
                            } else if (snBookInfo.getCodeType() == 0) {
                                // Pads get a BookChoiceDialog that cannot be closed by an outside
                                // touch, the back key or dragging; phones get the bottom
                                // DialogSNBookList.
                                if (ConfigApplication.instance.isPad()) {
                                    new XPopup.Builder(mContext)
                                            .dismissOnTouchOutside(false)
                                            .dismissOnBackPressed(false)
                                            .enableDrag(false)
                                            .asCustom(new BookChoiceDialog(mContext, snBookInfo, (dialog, type, index) -> {
                                                // Callback types: 0 records the tapped index, 1 and
                                                // 3 clear the selection to -1, and 2 confirms using
                                                // the index passed with the callback.
                                                switch (type) {
                                                    case 0:
                                                        indexBook = index;
                                                        break;
                                                    case 1:
                                                    case 3:
                                                        indexBook = -1;
                                                        break;
                                                    case 2:
                                                        indexBook = index;
                                                        // Example: tapping item 2 and confirming gives type
                                                        // 2 with index 2, which opens showSureDialog for
                                                        // getApiBookOutList().get(2); an index of -1 only
                                                        // shows the unselected toast.
                                                        if (indexBook == -1) {
                                                            ToastLepUtils.show(mContext, getResources().getString(com.cyvalia.common.R.string.scan_add_book_msg_unselect), 1);
                                                            return;
                                                        }
                                                        showSureDialog(snBookInfo.getApiBookOutList().get(indexBook), snBookInfo.getApiMyBookshelf());
                                                        break;
                                                }
                                            }))
                                            .show();
                                } else {
                                    // Any earlier list dialog is closed and dropped first, so
                                    // dialogSN always refers to the one on screen, which
                                    // activationBook dismisses on success.
                                    if (dialogSN != null) {
                                        dialogSN.dismiss();
                                        dialogSN = null;
                                    }
                                    dialogSN = new DialogSNBookList(mContext, snBookInfo, com.cyvalia.common.R.style.dialog_bottom_full, new DialogSNBookList.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, int type, int index) {
                                            switch (type) {
                                                case 0:
                                                    indexBook = index;
                                                    break;
                                                case 1:
                                                case 3:
                                                    indexBook = -1;
                                                    // Unlike the pad dialog, the phone list also closes
                                                    // itself on types 1 and 3.
                                                    dialogSN.dismiss();
                                                    break;
                                                case 2:
                                                    indexBook = index;
                                                    if (indexBook == -1) {
                                                        ToastLepUtils.show(mContext, getResources().getString(com.cyvalia.common.R.string.scan_add_book_msg_unselect), 1);
                                                        return;
                                                    }
                                                    showSureDialog(snBookInfo.getApiBookOutList().get(indexBook), snBookInfo.getApiMyBookshelf());
                                                    break;
                                            }
                                        }
                                    });
                                    dialogSN.show();
                                }
                            } else if (snBookInfo.getCodeType() == 3) {
                                if (snBookInfo != null) {
                                    // The whole SnBookInfo is handed to the book-info screen as a
                                    // serializable extra.
                                    ARouter.getInstance().build(ARouterCommonKt.startBookInfoActivity(mActivity))
                                            .withSerializable("BookInfoDataTo", snBookInfo)
                                            .navigation();
                                }
                            } else if (snBookInfo.getCodeType() == 5) {
                                /**
                                 * 绑定优惠卷
                                 */
                                if (snBookInfo.getApiCouponOutList() != null && snBookInfo.getApiCouponOutList().size() != 0) {
                                    new CouponDialog(mActivity, snBookInfo.getApiCouponOutList(), true).show();
                                }
                            } else if (snBookInfo.getCodeType() == 7) {
                                /**
                                 * 马上去使用弹框
                                 */
                                new CommomDialogText(mActivity, com.cyvalia.common.R.style.dialog, snBookInfo.getFlagShip(), (dialog, sure) -> {
                                    dialog.dismiss();
                                    if (sure) {
                                        // MainTabEvent(0, -1) also reaches this activity's own
                                        // subscriber, so the screen closes too.
                                        EventBus.getDefault().post(new MainTabEvent(0, -1));
                                    }
                                }).show();
                            } else if (snBookInfo.getCodeType() == 8) {
                                /**
                                 * 兑换优惠卷
                                 */
                                new CommomDialogText(mActivity, com.cyvalia.common.R.style.dialog, "", snBookInfo.getFlagShip(), true, (dialog, sure) -> {
                                    dialog.dismiss();
                                    if (sure) {
                                        // The plain trimmed SN is passed on; exchangeCoupon
                                        // encrypts it itself.
                                        exchangeCoupon(sn);
                                    } else {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailures(Exception error) {
                    ToastLepUtils.showShort(mContext, "请求超时");
                }

                @Override
                public void onError(String code) {
                    // Same handling as in activationBook: two codes go to requestBackLogShow and
                    // any other code becomes a toast.
                    if (code.equals("-6006") || code.equals("-8018")) {
                        StringTUtils.requestBackLogShow(mContext, code);
                    } else {
                        ToastLepUtils.showShort(mContext, code);
                    }
                }
            }, "Common");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterBookAci(MyBook myBook) {
        // Loading is shown through runOnUiThread; getCompelete hides it again, and a successful
        // detail fetch opens the completion screen and closes this one.
        runOnUiThread(() -> showLoading());
        GetBookCommon common = new GetBookCommon();
        common.getBookDetail(myBook, mContext, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override
            public void getCompelete() {
                runOnUiThread(() -> hideLoading());
            }

            @Override
            public void getCompeletSuccess(Object o) {
                common.IntoCompleteActivity(mContext, myBook, o);
                finish();
            }
        });
    }

    /**
     * Same choice flow as the code-type-0 branch of checkBook, used in return mode, where a
     * confirmed choice goes through activationBook's isReturn path.
     */
    private void showDialogOD2(SnBookInfo snBookInfo) {
        if (ConfigApplication.instance.isPad()) {
            new XPopup.Builder(mContext)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .enableDrag(false)
                    .asCustom(new BookChoiceDialog(mContext, snBookInfo, (dialog, type, index) -> {
                        switch (type) {
                            case 0:
                                indexBook = index;
                                break;
                            case 1:
                            case 3:
                                indexBook = -1;
                                break;
                            case 2:
                                indexBook = index;
                                if (indexBook == -1) {
                                    ToastLepUtils.show(mContext, getResources().getString(com.cyvalia.common.R.string.scan_add_book_msg_unselect), 1);
                                    return;
                                }
                                showSureDialog(snBookInfo.getApiBookOutList().get(indexBook), snBookInfo.getApiMyBookshelf());
                                break;
                        }
                    }))
                    .show();
        } else {
            if (dialogSN != null) {
                dialogSN.dismiss();
                dialogSN = null;
            }
            dialogSN = new DialogSNBookList(mContext, snBookInfo, com.cyvalia.common.R.style.dialog_bottom_full, new DialogSNBookList.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int type, int index) {
                    switch (type) {
                        case 0:
                            indexBook = index;
                            break;
                        case 1:
                        case 3:
                            indexBook = -1;
                            dialogSN.dismiss();
                            break;
                        case 2:
                            indexBook = index;
                            if (indexBook == -1) {
                                ToastLepUtils.show(mContext, getResources().getString(com.cyvalia.common.R.string.scan_add_book_msg_unselect), 1);
                                return;
                            }
                            showSureDialog(snBookInfo.getApiBookOutList().get(indexBook), snBookInfo.getApiMyBookshelf());
                            break;
                    }
                }
            });
            dialogSN.show();
        }
    }

    //弹窗
    private void showSureDialog(ApiBookInfo apiBookInfo, MyBook apiMyBookshelf) {
        // Only the confirming button starts activation; the dialog is dismissed in both cases.
        comDialogTextBook = new ComDialogTextBook(mContext, com.cyvalia.common.R.style.dialog_bottom_full, apiBookInfo, (dialog, sure) -> {
            if (sure) {
                activationBook(apiBookInfo, apiMyBookshelf);
            }
            dialog.dismiss();
        });
        comDialogTextBook.show();
    }


    /**
     * 兑换优惠卷
     */
    private void exchangeCoupon(String code) {
        try {
            showLoading();
            // Sends the encrypted SN as the SNCode parameter to EXCHANGE_COUPON through the
            // request builder, and the result is delivered as SnBookInfo.
            RequestUtilsKt.createRequest(mActivity)
                    .addParameter("SNCode", Des3Util.encode(code))
                    .startRequest(lelConsts.EXCHANGE_COUPON, "", new lelCommonRequestCallback<SnBookInfo>() {
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(SnBookInfo result) {
                            // Confirming posts the tab, book-refresh and user-refresh events, then
                            // finishes; the other button only closes the dialog.
                            new CommomDialogText(mActivity, com.cyvalia.common.R.style.dialog, "", result.getFlagShip(), false, (dialog, sure) -> {
                                dialog.dismiss();
                                if (sure) {
                                    EventBus.getDefault().post(new MainTabEvent(0, -1));
                                    EventBus.getDefault().post(new RefreshBookEvent());
                                    EventBus.getDefault().post(new RefreshUserInfoEvent(1));
                                    finish();
                                } else {
                                    dialog.dismiss();
                                }
                            }).show();
                        }

                        @Override
                        public void onFailures(Exception error) {
                            // Network failures only show a timeout toast, and the loading state is
                            // left to onRequsetResultUI.
                            ToastLepUtils.showShort(mContext, "请求超时");
                        }

                        @Override
                        public void onError(String code) {
                            if (code.equals("-6006") || code.equals("-8018")) {
                                StringTUtils.requestBackLogShow(mContext, code);
                            } else {
                                ToastLepUtils.showShort(mContext, code);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every MainTabEvent closes this screen, including the ones this activity posts itself from
     * its dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenBusMsgMainTable(MainTabEvent tabEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The EventBus registration is dropped before the WebView is destroyed, so no later
        // MainTabEvent reaches a finished activity.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
    }
}
