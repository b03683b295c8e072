/*
 * Shows the about screen with the installed version name and, when the caller passes one under the
 * "VersionInformation" extra, a newer version. initView binds the toolbar and rows and then wires
 * their listeners. initData fills the two version labels and stores the passed info, which the
 * version label's click handler reads later. A click opens an update dialog only when that info is
 * set. Confirming the dialog opens the update link in an external viewer. Other rows open a web
 * page or a license screen through ARouter, or start a customer request on long press.
 */
package com.cyvalia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.entity.lep.VersionInfo;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialog;
import com.cyvalia.common.lepRequest.wx.WxUtilsKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.version.APKVersionCodeUtils;
import com.cyvalia.user.R;

/**
 * 关于我们页
 */
public class AboutAppActivity extends BaseActivity {


    ImageView bt_toolbar_left;
    TextView toolbar_title;
    Toolbar toolbar_root;

    private Context context;
    TextView tvAboutfingerLocation;
    TextView tvAboutfingerNew;
    FrameLayout flAboutWx;
    FrameLayout flAboutWxTencent;
    FrameLayout fl_license;
    TextView tvICPBtn;
    /**
     * Null when no extra was passed. In that case initData shows a grey no-update note and a tap
     * on the version label returns at once.
     */
    private VersionInfo info;/// 版本更新的实体类 用于判断是否需要更新；

    @Override
    public int onBindLayout() {
        return R.layout.activity_about_app;
    }


    @Override
    public void initView() {
        // Kept for ShowDelog, which builds the dialog and starts the viewer activity with it.
        context = this;
        setStatusBarDark("#0C80FB");

        // The toolbar views live in the common module's resources, so their ids come from
        // com.cyvalia.common.R and not this module's R.
        toolbar_root = (Toolbar) findViewById(com.cyvalia.common.R.id.toolbar_root);
        toolbar_title = (TextView) findViewById(com.cyvalia.common.R.id.toolbar_title);
        bt_toolbar_left = (ImageView) findViewById(com.cyvalia.common.R.id.bt_toolbar_left);
        toolbar_root.setBackgroundColor(getColor(com.cyvalia.common.R.color.color_main));
        toolbar_title.setText(getString(R.string.app_name));
        toolbar_title.setTextColor(getColor(com.cyvalia.common.R.color.color_white));

        bt_toolbar_left.setOnClickListener(v -> {
            finish();
        });

        tvAboutfingerLocation = findViewById(R.id.tvAboutfingerLocation);
        tvAboutfingerNew = findViewById(R.id.tvAboutfingerNew);//更新最新的版本号
        flAboutWx = findViewById(R.id.fl_about_Wx);
        flAboutWxTencent = findViewById(R.id.fl_about_Wx_tencent);
        fl_license = findViewById(R.id.fl_license);
        tvICPBtn = this.findViewById(R.id.tvICPBtn);
        // Must run after every findViewById above, because setListener attaches handlers to these
        // fields.
        setListener();
    }

    @Override
    public void initData() {
        // A missing extra gives null here, which selects the no-update branch below.
        info = (VersionInfo) getIntent().getSerializableExtra("VersionInformation");
        tvAboutfingerLocation.setText(APKVersionCodeUtils.getVerName(this));
        if (info == null) {
            tvAboutfingerNew.setText(getString(com.cyvalia.common.R.string.about_new_version_no));
            tvAboutfingerNew.setTextColor(getColor(com.cyvalia.common.R.color.color_text_m3));
        } else {
            tvAboutfingerNew.setText(info.getVersion());
            tvAboutfingerNew.setTextColor(getColor(com.cyvalia.common.R.color.color_black));
        }

    }

    private void setListener() {
        tvICPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is built from this activity, and the page address travels as the "url"
                // string extra.
                ARouter.getInstance().build(ARouterCommonKt.startWebActivity(AboutAppActivity.this))
                        .withString("url", "https://beian.miit.gov.cn/#/home")
                        .navigation();
            }
        });

        tvAboutfingerNew.setOnClickListener(v -> {
            if (info == null) {
                return;
            }
            ShowDelog(info);//弹框
        });

        flAboutWx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both long-press rows make the same call. Returning false leaves the long press
                // unconsumed.
                WxUtilsKt.requestCustomer(AboutAppActivity.this, "5", false);
                return false;
            }
        });

        flAboutWxTencent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WxUtilsKt.requestCustomer(AboutAppActivity.this, "5", false);
                return false;
            }
        });

        fl_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/user/PhotoCanActivity")
                        .navigation();
            }
        });
    }

    private void ShowDelog(VersionInfo info) {

        // The callback's confirm flag is true for the upgrade button and false for cancel.
        CommomDialog dialog = new CommomDialog(context, com.cyvalia.common.R.style.dialog, info, (confirmDialog, confirm) -> {
            if (confirm) {//如果点击升级按钮
                //1为强更，不强更的状态下，升级后即隐藏dialog
                if (info.getForcedUpdate() != 1) {
                    confirmDialog.dismiss();
                }
                Uri uri = null;
                // TextUtils.isEmpty covers both null and "", so either case falls back to the
                // fixed address.
                if (!TextUtils.isEmpty(info.getLinkUrl())) {
                    uri = Uri.parse(info.getLinkUrl());
                } else {
                    uri = Uri.parse("https://www.vendor.example");
                }
                if (uri != null) {
                    // ACTION_VIEW hands the web address to whichever installed app handles it,
                    // usually a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            } else {//取消
                confirmDialog.dismiss();
            }
        });
        if (context == null) {
            return;
        }
        // Because the dialog can't be cancelled, back or an outside tap won't close it. Only the
        // callback's dismiss calls do.
        dialog.setCancelable(false);
        dialog.show();
    }

}
