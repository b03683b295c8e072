/*
 * Reads a QR code from the live camera or from an album photo, turns its text into a serial code,
 * and sends that code, encrypted, to a book-lookup endpoint whose reply type picks the next
 * dialog, screen or coupon step. The camera, its scan frame and the result delegate are set up
 * only once the camera permission is granted; on the first launch without permissions, an
 * explanatory dialog comes before the request. The book-list dialogs keep the chosen position in a
 * shared field, ask for a second confirmation, and then post the chosen book to a second endpoint.
 * A third request exchanges coupons. The isReturn extra changes what lookups and additions do:
 * they post ODReceiveEvent and close the screen instead of showing the usual dialogs.
 */
package com.cyvalia.xiaofan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.baidu.IpInfo;
import com.cyvalia.api.entity.book.ApiBookInfo;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.SnBookInfo;
import com.cyvalia.api.entity.scan.ScanBean;
import com.cyvalia.api.event.RefreshBookEvent;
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
import com.cyvalia.common.event.onFinishSweep;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.RequestUtilsKt;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.util.glide.GlideEngine;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.xiaofan.R;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SweepAddActivity extends BaseActivity implements QRCodeView.Delegate {
    /**
     * Request code for the system permission-settings screen; onActivityResult matches it to ask
     * for the camera permission again.
     */
    private static final int SETTING_CODE = 0x01;
    ZXingView zvScanView;
    FrameLayout llSweepBack;
    ImageView ivSweepBack;
    TextView tvPhoto;
    FrameLayout rlSweepTitle;
    TextView tvFlashLight;
    TextView tvAddTitleInfo;
    TextView tvAuthentication;
    /**
     * Both context and mActivity point at this activity and are set in initView, so the dialogs
     * and requests built later rely on initView having run first.
     */
    private Context context;
    private SweepAddActivity mActivity;

    /**
     * Flashlight state, flipped by the tvFlashLight click handler; it starts as off and is not
     * synced with the camera after a restart.
     */
    private boolean isOpen = false;
    /**
     * Taken from the "isReturn" intent extra. When true, successful lookups and additions post
     * ODReceiveEvent and finish instead of showing dialogs, and the flag is also passed on to the
     * manual-add screen.
     */
    private boolean isReturn = false;
    private Gson gson;
    /**
     * Phone-layout book-list dialog kept in a field so a later lookup can dismiss the old one
     * before making a new one; the button lambdas read this field at click time.
     */
    private DialogSNBookList dialogSN;
    /**
     * Position chosen in a book-list dialog, shared by showDialog2 and showDialogOD2. -1 means no
     * choice: the cancel buttons set it, and the confirm button treats it as "nothing picked".
     */
    private int indexBook;
    /**
     * Assigned in initData; checkBook and addBookFun call methods on it, so both need initData to
     * have run.
     */
    private lelCommonRequest request;

    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public Resources getResources() {
        // The density is converted again each time resources are fetched on the main thread, so
        // views and dialogs built from them keep the 375 dp width-based scale; on other threads
        // the resources are returned as they are.
        Resources resources = super.getResources();
        if (Looper.myLooper() == Looper.getMainLooper()) { //判断是否是主线程
            AutoSizeCompat.autoConvertDensity(resources, getSizeInDp(), isBaseOnWidth());
        }
        return resources;
    }

    @Override
    public int onBindLayout() {
        return R.layout.activity_sweep_add;
    }

    @Override
    public void initView() {
        // The views are found here instead of injected, so every listener in initListener depends
        // on these assignments.
        setStatusBarDark("#000000");
        this.context = this;
        mActivity = SweepAddActivity.this;
        zvScanView = findViewById(R.id.zvScanView);
        llSweepBack = findViewById(R.id.llSweepBack);
        ivSweepBack = findViewById(R.id.ivSweepBack);
        tvPhoto = findViewById(R.id.tvPhoto);
        rlSweepTitle = findViewById(R.id.rlSweepTitle);
        tvFlashLight = findViewById(R.id.tvFlashLight);

        tvAddTitleInfo = findViewById(R.id.tvAddTitleInfo);
        tvAuthentication = findViewById(R.id.tvAuthentication);
        Intent intent = getIntent();
        isReturn = intent.getBooleanExtra("isReturn", false);
        // The check covers storage and camera, but getMustPermission asks only for the camera.
        // Even when both are already granted, getMustPermission still runs, because only its
        // onGranted starts the camera and registers the scan delegate.
        if (!XXPermissions.isGranted(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")) {
            boolean xf_camera_tips_show = SharedPrefStuUtils.getInstance(SweepAddActivity.this).getBoolean("XXPermissions_xf_CAMERA_tips_show", false);
            if (!xf_camera_tips_show) {
                // The flag is saved before the dialog is shown, so the explanation appears at most
                // once per stored preferences, even if the user leaves without confirming it.
                SharedPrefStuUtils.getInstance(SweepAddActivity.this).putBoolean("XXPermissions_xf_CAMERA_tips_show", true);
                showTipsDialog();
            } else {
                getMustPermission();
            }
        } else {
            getMustPermission();
        }
    }

    @Override
    public void initData() {
        request = lelCommonRequest.getInstance();
    }

    private void getMustPermission() {
        // The camera permission is requested on every call; when it is already granted the
        // callback goes straight to onGranted, which starts scanning.
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant leads to another request instead of starting the camera.
                        if (!all) {
                            getMustPermission();
                            return;
                        }
                        // Camera start, scan-frame display and delegate registration happen only
                        // here. Scan and decode results reach onScanQRCodeSuccess through the
                        // delegate set on the following line.
                        zvScanView.startCamera();
                        zvScanView.startSpotAndShowRect();
                        zvScanView.setDelegate(SweepAddActivity.this);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Only a permanent denial opens the system settings screen; a plain denial
                        // leaves the camera off with nothing else done.
                        if (never) {
                            XXPermissions.startPermissionActivity(SweepAddActivity.this, permissions, SETTING_CODE);
                        }
                    }
                });
    }

    private void showTipsDialog() {
        // The scaling is applied before the dialog is built so that its layout uses the same 375
        // dp width base as the activity.
        AutoSizeCompat.autoConvertDensity(getResources(), getSizeInDp(), isBaseOnWidth());
        CommomDialogText dialogText = new CommomDialogText(context, R.style.dialog, "", getString(com.cyvalia.common.R.string.permission_sweep), false, new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // Only the confirm button dismisses the dialog and moves on to the permission
                // request; any other close event leaves the dialog open.
                if (confirm) {
                    dialog.dismiss();
                    getMustPermission();
                }
            }
        });
        dialogText.setPositiveButton(getString(R.string.common_confirm));
        dialogText.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings always leads to a new request. If the permission is still
        // permanently denied, onDenied sends the user to settings again.
        if (requestCode == SETTING_CODE) {
            getMustPermission();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera restarts on resume only when the camera is granted. onStop
        // stops it.
        if (XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            zvScanView.startCamera();
            zvScanView.startSpotAndShowRect();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // When the screen was opened from the registration flow, the main screen is opened before
        // this one finishes, so the user lands there instead of on an empty back stack.
        ivSweepBack.setOnClickListener(view -> {
            boolean isFromRegist = getIntent().getBooleanExtra("AddBookIsFromRegist", false);
            if (isFromRegist) {
                ARouter.getInstance().build(ARouterCommonKt.startMainActivity(this)).navigation();
            }
            finish();
        });
        // Each tap flips isOpen and swaps the text colour and top icon to match, then turns the
        // camera flashlight on or off.
        tvFlashLight.setOnClickListener(view -> {
            if (isOpen) {
                isOpen = false;
                tvFlashLight.setTextColor(getResources().getColor(R.color.text_color_black_alpha_8));
                Drawable top = getResources().getDrawable(R.mipmap.ico_flashlight_u);
                tvFlashLight.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                zvScanView.closeFlashlight();
            } else {
                isOpen = true;
                tvFlashLight.setTextColor(getResources().getColor(R.color.main_color));
                Drawable top = getResources().getDrawable(R.mipmap.ico_flashlight);
                tvFlashLight.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                zvScanView.openFlashlight();
            }
        });
        // Storage permission is checked through clickStoragePermissions before the album opens;
        // enterAlbum runs only from its callback.
        tvPhoto.setOnClickListener(view ->
                clickStoragePermissions(new OnPermissionCallbacks() {
                    @Override
                    public void OnCallback() {
                        enterAlbum();
                    }
                }));

        // Opens the manual book-entry screen and passes isReturn on, so that screen can keep the
        // same return behaviour.
        tvAddTitleInfo.setOnClickListener(v -> {
            ARouter.getInstance().build(ARouterCommonKt.startLelAddBookActivity(SweepAddActivity.this))
                    .withBoolean("isReturn", isReturn)
                    .navigation();
        });

        // Opens the web screen with the fixed AUTHENTICATION address as its "url" extra.
        tvAuthentication.setOnClickListener(v -> {
            ARouter.getInstance().build(ARouterCommonKt.startWebActivity(SweepAddActivity.this))
                    .withString("url", lelConsts.AUTHENTICATION)
                    .navigation();
        });
    }

    private void enterAlbum() {
        // The album is opened with the project's Glide image engine and its file-provider
        // authority, with the puzzle and clean menus turned off.
        EasyPhotos.createAlbum(SweepAddActivity.this, true, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .setFileProviderAuthority("com.cyvalia.xiaofan.fileprovider")
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // An empty selection is ignored, and only the first selected photo is
                        // decoded.
                        if (photos.isEmpty()) return;
                        String path = photos.get(0).path;
                        if (!TextUtils.isEmpty(path)) {
                            Log.e(context.getClass().getName(), "图片地址：" + path);
                            // The decoded text comes back through the same delegate callback as a
                            // camera scan, so both paths end in onScanQRCodeSuccess.
                            zvScanView.decodeQRCode(path);
                        } else {
                            ToastUtil.showToast(getString(R.string.choose_book_list_id));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop; onResume restarts it when the camera
        // permission is held.
        zvScanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan view's own onDestroy runs after the activity's, releasing the view's resources
        // last.
        zvScanView.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            String snNumber = result;
            String invitationCode = "";
            String type = "";
            // Text of 5 characters or fewer skips both the URL and the JSON parsing, so type stays
            // empty and the raw text is sent to checkBook below.
            if (snNumber.length() > 5) {
                if (snNumber.substring(0, 4).equals("http")) {
                    int lastIndexOf = snNumber.lastIndexOf("&") + 1;
                    invitationCode = result.substring(lastIndexOf);
                    checkBook(invitationCode);
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    gson = new Gson();
                    ScanBean scanBean = gson.fromJson(jsonObject.toString(), ScanBean.class);
                    invitationCode = scanBean.getInvitationCode();
                    type = scanBean.getType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Type "4" sends only the invitation code, and does nothing if that code is empty. Any
            // other JSON with both a non-empty code and a non-empty type calls nothing. If either
            // one is missing, or either field is null (which TextUtils.isEmpty treats as empty),
            // the raw scanned text is sent instead.
            if ("4".equals(type)) {
                if (!TextUtils.isEmpty(invitationCode)) {
                    checkBook(invitationCode);
                }
            } else if (TextUtils.isEmpty(invitationCode) || TextUtils.isEmpty(type)) {
                checkBook(result);
            }
        } else {
            // An empty result restarts spotting right away so the user can scan again; the other
            // paths rely on the dialog handlers calling startSpot.
            zvScanView.startSpot();
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_qr_code_cant_scan));
        }
    }


    /**
     * Trims the code, wraps it in the common token parameters with "SNCode" encrypted by Des3Util,
     * and posts it to STUDENT_SN_GETBOOKS. The reply's code type chooses the next step. Exceptions
     * while building the request are caught and only printed.
     */
    public void checkBook(String sn) {
        try {
            if (!TextUtils.isEmpty(sn)) {
                sn = sn.trim();
                // The copy is needed because sn is reassigned above, and the anonymous callback
                // can capture only an effectively final variable.
                String finalSn = sn;
                com.alibaba.fastjson.JSONObject jsonObject = StringTUtils.OuterParametersTokenFast(this);
                com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                data.put("SNCode", Des3Util.encode(sn));
                jsonObject.put("data", data);

                request.upLoadData(jsonObject.toString(), lelConsts.STUDENT_SN_GETBOOKS, "", new lelCommonRequestCallback<SnBookInfo>() {
                    @Override
                    public void onSuccess(SnBookInfo info) throws JSONException {
                        // In return mode, type 0 opens the book list, types 1 to 3 post
                        // ODReceiveEvent and close the screen, and any other type gets no response
                        // at all.
                        if (isReturn) {
                            switch (info.getCodeType()) {
                                case 0:
                                    showDialogOD2(info);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    EventBus.getDefault().post(new ODReceiveEvent());
                                    finish();
                                    break;
                            }
                        } else {
                            if (info != null) {
                                // Normal mode: 2 opens the already-owned book, 1 shows a message
                                // that leads to the main screen, 0 offers a list to choose from, 3
                                // opens the book detail, 4 shows a message and closes, 5 shows the
                                // coupon list when it is non-empty, 7 shows a message that
                                // refreshes and closes, and 8 asks before exchanging a coupon.
                                // Other types show nothing.
                                if (info.getCodeType() == 2) {
                                    endInBook(info.getApiMyBookshelf());
                                } else if (info.getCodeType() == 1) {
                                    showDialog1(info);
                                } else if (info.getCodeType() == 0) {
                                    showDialog2(info);
                                } else if (info.getCodeType() == 3) {
                                    showDialog3(info);
                                } else if (info.getCodeType() == 4) {
                                    showDialog4(info);
                                } else if (info.getCodeType() == 5) {  // 优惠券
                                    if (info.getApiCouponOutList() == null || info.getApiCouponOutList().size() == 0) return;
                                    CouponDialog couponDialog = new CouponDialog(mActivity, info.getApiCouponOutList(), true);
                                    couponDialog.show();
                                } else if (info.getCodeType() == 7) {  // 兑换优惠券
                                    alertDialogError(info.getFlagShip(), 7, finalSn);
                                } else if (info.getCodeType() == 8) {  // 优惠券兑换：可兑换
                                    alertDialogError(info.getFlagShip(), 8, finalSn);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailures(Exception e) {
                        // A network failure shows a fixed message with type 0, so either button
                        // only resumes scanning.
                        alertDialogError("请求超时", 0, finalSn);
                    }

                    @Override
                    public void onError(String errorCode) {
                        // These two error codes go to the shared requestBackLogShow handler; every
                        // other code is shown as the dialog text with type 0.
                        if (errorCode.equals("-6006") || errorCode.equals("-8018")) {
                            StringTUtils.requestBackLogShow(context, errorCode);
                        } else {
                            alertDialogError(errorCode, 0, finalSn);
                        }
                    }

                    @Override
                    public void onRequsetResultUI() {
                    }
                });
            } else {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_qr_code_cant_scan));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's message. Confirming switches the main tab and opens the main screen; both
     * buttons dismiss the dialog, and scanning is not restarted here.
     */
    private void showDialog1(SnBookInfo info) {
        CommomDialogText dialogText = new CommomDialogText(context, R.style.dialog, "", info.getFlagShip(), false, new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    EventBus.getDefault().post(new MainTabEvent(1, 0));
                    ARouter.getInstance().build(ARouterCommonKt.startMainActivity(SweepAddActivity.this)).navigation();
                }
                dialog.dismiss();
            }
        });
        dialogText.setPositiveButton(getString(R.string.common_confirm));
        if (!isFinishing())
            dialogText.show();
    }

    private void showDialog2(SnBookInfo info) {
        // Tablets use an XPopup BookChoiceDialog that the user can neither drag nor dismiss
        // outside or with back; phones use DialogSNBookList. In both, button 0 stores the tapped
        // index, buttons 1 and 3 clear it and resume spotting, and button 2 confirms the stored
        // choice.
        if (ConfigApplication.instance.isPad()) {
            new XPopup.Builder(context)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .enableDrag(false)
                    .asCustom(new BookChoiceDialog(context, info, (dialog, button, index) -> {
                        switch (button) {
                            case 0:
                                indexBook = index;
                                break;
                            case 1:
                            case 3:
                                indexBook = -1;
                                zvScanView.startSpot();
                                break;
                            case 2:
                                indexBook = index;
                                // -1 here means no book was chosen, for example after a cancel
                                // button cleared indexBook, so a warning toast is shown instead of
                                // an item lookup.
                                if (indexBook == -1) {
                                    ToastUtil.showToast(getString(R.string.confirm_book_warn_));
                                } else {
                                    // The index is used directly as a position in the reply's book
                                    // list, so it must lie within that list.
                                    ApiBookInfo data = info.getApiBookOutList().get(indexBook);
                                    // A second confirmation dialog shows the chosen book; only its
                                    // confirm button calls addBookFun, and either button closes
                                    // it.
                                    ComDialogTextBook dialogTextBook = new ComDialogTextBook(context, 2131821582,
                                            data, (dialogBook, confirm) -> {
                                        if (confirm) {
                                            addBookFun(data);
                                        }
                                        dialogBook.dismiss();
                                    });
                                    dialogTextBook.show();
                                }
                                break;
                        }
                    }))
                    .show();
        } else {
            // Any list dialog left from an earlier lookup is dismissed and released first, so the
            // field holds only the newest one.
            if (dialogSN != null) {
                dialogSN.dismiss();
                dialogSN = null;
            }
            // The lambda reads the dialogSN field instead of a local, so it dismisses whichever
            // list dialog the field holds when a button is pressed.
            dialogSN = new DialogSNBookList(context, info, 2131821582, (dialog, button, index) -> {
                switch (button) {
                    case 0:
                        indexBook = index;
                        break;
                    case 1:
                    case 3:
                        indexBook = -1;
                        dialogSN.dismiss();
                        zvScanView.startSpot();
                        break;
                    case 2:
                        indexBook = index;
                        if (indexBook == -1) {
                            ToastUtil.showToast(getString(R.string.confirm_book_warn_));
                        } else {
                            ApiBookInfo data = info.getApiBookOutList().get(indexBook);
                            ComDialogTextBook dialogTextBook = new ComDialogTextBook(context, 2131821582,
                                    data, (dialogBook, confirm) -> {
                                if (confirm) {
                                    addBookFun(data);
                                    // On phones the list closes as soon as the addition is
                                    // confirmed, before the asynchronous request in addBookFun
                                    // returns.
                                    dialogSN.dismiss();
                                }
                                dialogBook.dismiss();
                            });
                            dialogTextBook.show();
                        }
                        break;
                }
            });
            // The dialog is not shown on a finishing activity, so no window is attached to a
            // screen that is closing.
            if (!isFinishing())dialogSN.show();
        }
    }


    /**
     * Same selection flow as showDialog2, used by the isReturn branch of checkBook. The different
     * outcome comes from addBookFun, which posts ODReceiveEvent and finishes when isReturn is set.
     */
    private void showDialogOD2(SnBookInfo info) {
        if (ConfigApplication.instance.isPad()) {
            new XPopup.Builder(context)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .enableDrag(false)
                    .asCustom(new BookChoiceDialog(context, info, (dialog, button, index) -> {
                        switch (button) {
                            case 0:
                                indexBook = index;
                                break;
                            case 1:
                            case 3:
                                indexBook = -1;
                                zvScanView.startSpot();
                                break;
                            case 2:
                                indexBook = index;
                                if (indexBook == -1) {
                                    ToastUtil.showToast(getString(R.string.confirm_book_warn_));
                                } else {
                                    ApiBookInfo data = info.getApiBookOutList().get(indexBook);
                                    ComDialogTextBook dialogTextBook = new ComDialogTextBook(context, 2131821582,
                                            data, (dialogBook, confirm) -> {
                                        if (confirm) {
                                            addBookFun(data);
                                        }
                                        dialogBook.dismiss();
                                    });

                                    dialogTextBook.show();
                                }
                                break;
                        }
                    }))
                    .show();
        } else {
            if (dialogSN != null) {
                dialogSN.dismiss();
                dialogSN = null;
            }
            dialogSN = new DialogSNBookList(context, info, 2131821582, (dialog, button, index) -> {
                switch (button) {
                    case 0:
                        indexBook = index;
                        break;
                    case 1:
                    case 3:
                        indexBook = -1;
                        dialogSN.dismiss();
                        zvScanView.startSpot();
                        break;
                    case 2:
                        indexBook = index;
                        if (indexBook == -1) {
                            ToastUtil.showToast(getString(R.string.confirm_book_warn_));
                        } else {
                            ApiBookInfo data = info.getApiBookOutList().get(indexBook);
                            ComDialogTextBook dialogTextBook = new ComDialogTextBook(context, 2131821582,
                                    data, (dialogBook, confirm) -> {
                                if (confirm) {
                                    addBookFun(data);
                                    dialogSN.dismiss();
                                }
                                dialogBook.dismiss();
                            });
                            dialogTextBook.show();
                        }
                        break;
                }
            });
            if (!isFinishing())dialogSN.show();
        }
    }

    /**
     * Posts a shelf refresh, then opens the book detail screen with the whole lookup reply as the
     * "BookInfoDataTo" extra. Spotting is resumed so scanning works again when the user comes
     * back.
     */
    private void showDialog3(SnBookInfo info) {
        if (info != null) {
            EventBus.getDefault().post(new RefreshBookEvent());
            ARouter.getInstance().build(ARouterCommonKt.startBookInfoActivity(context)).withSerializable("BookInfoDataTo", info).navigation();
        }
        zvScanView.startSpot();
    }

    private void showDialog4(SnBookInfo info) {
        // Only the confirm button acts: it dismisses the dialog, posts a shelf refresh and closes
        // the screen; any other close event leaves the dialog open.
        CommomDialogText dialogText = new CommomDialogText(context, R.style.dialog, "", info.getFlagShip(), false, new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    EventBus.getDefault().post(new RefreshBookEvent());
                    finish();
                }
            }
        });
        dialogText.setPositiveButton(getString(R.string.common_confirm));
        if (!isFinishing())dialogText.show();
    }

    private void alertDialogError(String erroString, int type, String finalSn) {
        // The boolean argument is true only for type 8, the variant whose confirm exchanges a
        // coupon. The dialog is dismissed first. On confirm, type 8 calls exchangeCoupon with the
        // scanned code, and type 7 posts the tab, shelf and user-info refresh events and then
        // closes. Any other type, and any cancel, only resumes scanning.
        CommomDialogText dialogText = new CommomDialogText(context, R.style.dialog, "", erroString, type == 8, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {

                if (type == 8) {
                    exchangeCoupon(finalSn);
                } else if (type == 7) {
                    EventBus.getDefault().post(new MainTabEvent(0, -1));
                    EventBus.getDefault().post(new RefreshBookEvent());
                    EventBus.getDefault().post(new RefreshUserInfoEvent(1));
                    finish();
                } else {
                    zvScanView.startSpot();
                }
            } else {
                zvScanView.startSpot();
            }
        });
        if (!isFinishing())dialogText.show();
    }

    private void alertDialog() {
        // Both buttons run the same callback, which posts the tab and shelf events, opens the main
        // screen and closes this one; the continue/view labels do not change what happens.
        CommomDialogText dialogText = new CommomDialogText(context, R.style.dialog, context.getString(com.cyvalia.common.R.string.tianjishubenchenggong), (dialog, confirm) -> {
            EventBus.getDefault().post(new MainTabEvent(1, 0));
            EventBus.getDefault().post(new RefreshBookEvent());
            ARouter.getInstance().build(ARouterCommonKt.startMainActivity(SweepAddActivity.this)).navigation();
            finishActivity();
            dialog.dismiss();
        });
        dialogText.setNegativeButton(getString(R.string.common_continue));
        dialogText.setPositiveButton(getString(R.string.common_view));
        if (!isFinishing())dialogText.show();
    }

    private void endInBook(MyBook data) {
        // runOnUiThread runs the loading calls on the main thread whatever thread the callbacks
        // arrive on. getCompelete hides the loading, and a successful fetch passes the book and
        // its details to IntoCompleteActivity.
        runOnUiThread(() -> showLoading());
        GetBookCommon getBookCommon = new GetBookCommon();
        getBookCommon.getBookDetail(data, context, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override
            public void getCompelete() {
                runOnUiThread(() -> hideLoading());
            }

            @Override
            public void getCompeletSuccess(Object bookRootBean) {
                getBookCommon.IntoCompleteActivity(context, data, bookRootBean);
            }
        });
    }

    private void addBookFun(ApiBookInfo data) {
        try {
            // The code comes from the chosen list item, not from the scan; an empty trimmed code
            // shows a toast and sends nothing.
            String Snumber = data.getSnCode().trim();
            // Final copy captured by the anonymous callback below for its error dialogs.
            String finalSNumber = Snumber;
            if (TextUtils.isEmpty(Snumber)) {
                ToastLepUtils.showShort(context, getString(R.string.confirm_book_sn));
                return;
            }
            // City and province are both set to the same string resource, and the coordinates are
            // fixed values (longitude first, as in the setter's name), so every request carries
            // the same location. Only the SN code, encrypted, and the book id, made into a string,
            // come from the chosen item.
            IpInfo ipInfo = new IpInfo();
            ipInfo.setCity(getString(R.string.cur_country_str));
            ipInfo.setProvince(getString(R.string.cur_country_str));
            ipInfo.setLongitudeAndLatitude(new Double[]{121.47, 31.23});
            ipInfo.setSNCode(Des3Util.encode(Snumber));
            ipInfo.setBookId(data.getBookId() + "");
            com.alibaba.fastjson.JSONObject jsonObject = StringTUtils.OuterParametersTokenFast(this);
            jsonObject.put("data", ipInfo);
            Gson gson = new Gson();
            // Unlike checkBook, which uses toString, this payload is serialized with Gson before
            // being posted to STUDENT_BOOKID_GETBOOK.
            request.upLoadData(gson.toJson(jsonObject), lelConsts.STUDENT_BOOKID_GETBOOK, new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    // In return mode, success reports back through ODReceiveEvent and closes;
                    // otherwise the success dialog leads to the main screen.
                    if (isReturn) {
                        EventBus.getDefault().post(new ODReceiveEvent());
                        finish();
                    } else {
                        alertDialog();
                    }
                }

                @Override
                public void onError(String errorCode) {
                    // Errors are handled as in checkBook: two codes go to requestBackLogShow, and
                    // all others become a type 0 dialog that resumes scanning.
                    if (errorCode.equals("-6006") || errorCode.equals("-8018")) {
                        StringTUtils.requestBackLogShow(context, errorCode);
                    } else {
                        alertDialogError(errorCode, 0, finalSNumber);
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    alertDialogError("请求超时", 0, finalSNumber);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open error gives only a short toast; scanning is not retried.
        Toast.makeText(context, getString(2131755503), Toast.LENGTH_SHORT).show();
    }

    /**
     * 兑换优惠券
     */
    private void exchangeCoupon(String sn) {
        // Shows the loading view, then posts the encrypted code as "SNCode" to EXCHANGE_COUPON
        // through the request builder; the loading view is hidden in onRequsetResultUI. Success
        // shows the server message as a type 7 dialog, so confirming it refreshes and closes the
        // screen. Failures and errors use type 0 dialogs that resume scanning, which is why the
        // code passed to them is empty.
        try {
            showLoading();
            RequestUtilsKt.createRequest(mActivity)
                    .addParameter("SNCode", Des3Util.encode(sn))
                    .startRequest(lelConsts.EXCHANGE_COUPON, "", new lelCommonRequestCallback<SnBookInfo>() {
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(SnBookInfo Info) {
                            alertDialogError(Info.getFlagShip(), 7, "");
                        }

                        @Override
                        public void onFailures(Exception e) {
                            alertDialogError(getString(com.cyvalia.common.R.string.msg_connection_timeout), 0, "");
                        }

                        @Override
                        public void onError(String errorCode) {
                            alertDialogError(errorCode, 0, "");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Subscribe
    public void onFinishSweep(onFinishSweep onEvent) {
        finish();
    }
}
