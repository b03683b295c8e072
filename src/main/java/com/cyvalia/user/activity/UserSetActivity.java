/*
 * Runs the settings screen for the signed-in user: a toolbar with a back button, entries to change
 * the password and delete the account, and a push-notification switch. Both account entries need
 * the stored user's contact phone. Each routes to the register screen with a sendType and type
 * pair that selects the flow. The push switch mirrors the stored pushStatus and uploads each
 * change the user makes. When an upload fails, the switch flips itself back, and the shared isFail
 * flag stops that revert from uploading again.
 */
package com.cyvalia.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.RequestUtilsKt;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.user.R;

public class UserSetActivity extends BaseActivity implements  View.OnClickListener{


    private Context context;
    /**
     * Caches the user info for the account actions; it is loaded from ConfigApplication on first
     * use.
     */
    private StudentInfo info;
    /**
     * Set by the upload's failure callbacks and read in onRequsetResultUI to decide whether to
     * revert the switch. The switch listener clears it once it has skipped the revert's upload.
     */
    private boolean isFail = false;
    /**
     * Holds the value last chosen on the switch, 1 for on and 0 for off, and is sent as the
     * pushStatus parameter.
     */
    private int pushStatus;

    FrameLayout fl_change_password;
    FrameLayout fl_delete_account;
    Switch swhChoose;

    Toolbar toolbar_root;
    TextView toolbar_title;
    ImageView bt_toolbar_left;

    @Override
    public int onBindLayout() {
        return R.layout.activity_set;
    }

    @Override
    public void initView() {
        context = this;
        setStatusBarDark("#0C80FB");
        toolbar_root = (Toolbar) findViewById(com.cyvalia.common.R.id.toolbar_root);
        toolbar_title = (TextView) findViewById(com.cyvalia.common.R.id.toolbar_title);
        bt_toolbar_left = (ImageView) findViewById(com.cyvalia.common.R.id.bt_toolbar_left);
        fl_change_password = (FrameLayout) findViewById(R.id.fl_change_password);
        fl_delete_account = (FrameLayout) findViewById(R.id.fl_delete_account);
        swhChoose = (Switch) findViewById(R.id.swhChoose);

        toolbar_root.setBackgroundColor(getColor(com.cyvalia.common.R.color.color_main));
        toolbar_title.setText(getString(com.cyvalia.common.R.string.user_set));
        toolbar_title.setTextColor(getColor(com.cyvalia.common.R.color.color_white));
        bt_toolbar_left.setOnClickListener(this);
        fl_change_password.setOnClickListener(this);
        fl_delete_account.setOnClickListener(this);



    }



    @Override
    public void initData() {
        StudentInfo studentInformation = ConfigApplication.instance.getPUserInfo();
        if (studentInformation == null) return;
        // The initial state is set before the listener is attached, so this setChecked starts no
        // upload. With no stored user info the listener is never attached, and toggling the switch
        // sends nothing.
        if (studentInformation.getPushStatus() == 1) {
            swhChoose.setChecked(true);
        } else {
            swhChoose.setChecked(false);
        }

        swhChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pushStatus = 1;
                } else {
                    pushStatus = 0;
                }
                // A revert after a failed upload must not trigger another upload
                if (!isFail) {
                    UploadMessage();
                }
                // The flag is cleared after every change, so only the single revert that follows a
                // failure is skipped. For example, turning the switch on sets pushStatus to 1 and
                // uploads. If that fails, isFail becomes true and the result callback unchecks the
                // switch. This listener then runs again with pushStatus 0, skips the upload and
                // resets isFail.
                isFail = false;

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.cyvalia.common.R.id.bt_toolbar_left) {
            onBackPressed();
        } else if (id == R.id.fl_change_password) {
            // The cached info is reused, with the stored user as the fallback; without any user
            // info the click is ignored.
            if(info == null){
                info = ConfigApplication.instance.getPUserInfo();
            }
            if(info == null) return;
            //没有绑定手机号
            if(TextUtils.isEmpty(info.getContactPhone())){
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.no_bind_phone_lp_binding));
                return;
            }

            // Password change goes through the register screen with the phone prefilled, sendType
            // password_for_xiaofan and type 1. Account deletion uses the same route with
            // cancellation_for_xiaofan and type 3.
            ARouter.getInstance()
                    .build(ARouterCommonKt.startRegisterActivity(this))
                    .withString("phone", info.getContactPhone())
                    .withString("sendType", "password_for_xiaofan")
                    .withInt("type", 1)
                    .navigation();
        } else if (id == R.id.fl_delete_account && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Deletion is only offered on API 23 and above; on older versions the tap matches no
            // branch and does nothing.
            ShowDialogCancellation();
        }
    }


    /**
     * The dialog is dismissed on either button. Only a confirm goes on to the same user and phone
     * checks as password change before routing to deletion.
     */
    private void ShowDialogCancellation(){
        CommomDialogText text = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_cancellation_account), new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    if(info == null){
                        info = ConfigApplication.instance.getPUserInfo();
                    }
                    if(info == null) return;
                    //没有绑定手机号
                    if(TextUtils.isEmpty(info.getContactPhone())){
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.no_bind_phone_lp_binding));
                        return;
                    }

                    ARouter.getInstance()
                            .build(ARouterCommonKt.startRegisterActivity(getApplicationContext()))
                            .withString("phone", info.getContactPhone())
                            .withString("sendType", "cancellation_for_xiaofan")
                            .withInt("type", 3)
                            .navigation();
                }
            }
        });
        // Before the dialog is shown, its submit button is colored red and relabeled with the
        // delete string.
        text.setSubmitResultTextColor(getColor(com.cyvalia.common.R.color.color_red));
        text.setPositiveButton(getString(com.cyvalia.common.R.string.delete));
        text.show();
    }



    /**
     * Sends the current pushStatus to UPLOAD_PUSH while a loading indicator is shown. The revert
     * depends on onFailures or onError running before onRequsetResultUI, because that callback
     * reads isFail to decide whether to undo the switch.
     */
    private void UploadMessage(){
        showLoading();
        RequestUtilsKt
                .createRequest(this)
                .addParameters("pushStatus", pushStatus)
                .startRequest(lelConsts.UPLOAD_PUSH, "", new lelCommonRequestCallback<String>() {
                    @Override
                    public void onRequsetResultUI() {
                        hideLoading();
                        // The revert sets the opposite of what was sent: if sending 1 failed the
                        // switch is unchecked, and if sending 0 failed it is checked.
                        if (isFail) {
                            if (pushStatus == 1) {
                                swhChoose.setChecked(false);
                            } else {
                                swhChoose.setChecked(true);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String s) throws Exception {
                        //已登录的用户信息
                        StudentInfo info = ConfigApplication.instance.getPUserInfo();
                        // Only a successful upload writes the new status into the stored user
                        // info, so initData shows it the next time the screen opens.
                        if(info != null) info.setPushStatus(pushStatus);
                        ConfigApplication.instance.setPUserInfo(info);
                    }

                    @Override
                    public void onFailures(Exception e) {
                        isFail = true;
                    }

                    @Override
                    public void onError(String s) {
                        isFail = true;
                    }
                });
    }

}
