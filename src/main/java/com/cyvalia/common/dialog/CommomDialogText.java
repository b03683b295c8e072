/*
 * Shows a text message with an optional title and up to two buttons, and reports the user's choice
 * through OnCloseListener. The three constructors differ only in whether a title is given and
 * whether the cancel button is shown. The builder methods set the button labels and a message
 * color. All of these are applied once, in initView during onCreate, so they must be set before
 * the dialog is first shown.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * 自定义tv可点击弹窗
 */

public class CommomDialogText extends Dialog implements View.OnClickListener {

    private TextView tvSubmitResultDalog, tvTitle, ivlessonSubmitCancle, ivlessonSubmitYes;
    private String content;
    private String title;
    private OnCloseListener listener;
    private Context mContext;
    private CommomDialogText dialogText;
    private LinearLayout llCancleOrSure;
    private String yes, no;
    /**
     * True keeps the cancel button visible; only the third constructor can clear it.
     */
    private boolean isShow = true;
    /**
     * -1 marks that no message color was set, so the layout's color is kept.
     */
    private int resId = -1;

    public CommomDialogText(Context context, int theme, String content, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public CommomDialogText(Context context, int theme, String title, String content, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    public CommomDialogText(Context context, int theme, String title, String content, boolean showCancel, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.isShow = showCancel;
    }

    public CommomDialogText setPositiveButton(String name) {
        yes = name;
        return this;
    }

    public CommomDialogText setNegativeButton(String name) {
        no = name;
        return this;
    }

    public CommomDialogText setSubmitResultTextColor(int resId) {
        this.resId = resId;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On pads, the density is adjusted through AutoSizeCompat before setContentView, so the
        // layout is inflated with the adjusted metrics.
        if(ConfigApplication.instance.isPad()){
            AutoSizeCompat.autoConvertDensity(mContext.getResources(), 812f, true);
        }
        setContentView(R.layout.dialog_commom_down);
        // Outside touches and the back key are both ignored, so from the user's side a button
        // press is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        //初始化界面控件
        initView();
    }

    private void initView() {
        tvSubmitResultDalog = (TextView) findViewById(R.id.tvSubmitResultDalog);
        ivlessonSubmitCancle = (TextView) findViewById(R.id.tvCancle);
        ivlessonSubmitYes = (TextView) findViewById(R.id.tvYes);
        llCancleOrSure = (LinearLayout) findViewById(R.id.llCancleOrSure);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivlessonSubmitCancle.setOnClickListener(this);
        ivlessonSubmitYes.setOnClickListener(this);
        // Content is set even when it is null or empty. The title keeps the layout's text unless a
        // non-empty one was given.
        tvSubmitResultDalog.setText(content);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(yes)) {
            ivlessonSubmitYes.setText(yes);
        }
        if (!TextUtils.isEmpty(no)) {
            ivlessonSubmitCancle.setText(no);
        }
        if (resId != -1) {
            tvSubmitResultDalog.setTextColor(resId);
        }
        if (!isShow) {
            // With the cancel button GONE, tvYes is the user's only way to close the dialog.
            ivlessonSubmitCancle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing here calls dismiss; the listener receives the dialog itself, along with true for
        // tvYes or false for tvCancle.
        if (id == R.id.tvYes) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (id == R.id.tvCancle) {
            if (listener != null) {
                listener.onClick(this, false);
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
