/*
 * Shows an app-update prompt built from a VersionInfo. One layout holds two panels: an
 * optional-update panel with cancel and confirm, and a mandatory-update panel with a single
 * confirm button. The constructor stores the info and the listener, and onCreate inflates the
 * layout and calls initView. initView picks the panel to show and fills its version and content
 * text. Clicks go back through OnCloseListener with a confirm flag; nothing here dismisses the
 * dialog, so the listener decides what happens to it.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.lep.VersionInfo;
import com.cyvalia.common.R;

/**
 * 自定义tv可点击弹窗
 */

public class CommomDialog extends Dialog implements View.OnClickListener {
    /**
     * Views with Must in their name belong to the mandatory panel; the others belong to the
     * optional panel.
     */
    private TextView tvUpdataCancle, tvUpdataOk, tvUpdataMustOk, tvUpdataVersion, tvUpdataContent, tvUpdataMustVersion, tvUpdataMustContent;
    private OnCloseListener listener;
    private Context mContext;
    private VersionInfo info;
    private RelativeLayout RlUpdataUnmust, RlUpdataMust;

    public CommomDialog(Context context, int theme, VersionInfo info, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        // Only outside touches are blocked; the back key still cancels the dialog, because
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        //初始化界面控件
        initView();
    }

    private void initView() {
        RlUpdataUnmust = (RelativeLayout) findViewById(R.id.RlUpdataUnmust);
        RlUpdataMust = (RelativeLayout) findViewById(R.id.RlUpdataMust);
        tvUpdataMustVersion = (TextView) findViewById(R.id.tvUpdataMustVersion);
        tvUpdataMustContent = (TextView) findViewById(R.id.tvUpdataMustContent);
        tvUpdataMustOk = (TextView) findViewById(R.id.tvUpdataMustOk);

        tvUpdataVersion = (TextView) findViewById(R.id.tvUpdataVersion);
        tvUpdataContent = (TextView) findViewById(R.id.tvUpdataContent);
        tvUpdataMustVersion = (TextView) findViewById(R.id.tvUpdataMustVersion);

        tvUpdataCancle = (TextView) findViewById(R.id.tvUpdataCancle);
        tvUpdataOk = (TextView) findViewById(R.id.tvUpdataOk);
        tvUpdataOk.setOnClickListener(this);
        tvUpdataCancle.setOnClickListener(this);
        tvUpdataMustOk.setOnClickListener(this);
        // Any value other than 0 takes the mandatory branch, so a forcedUpdate of 1 or of 2 both
        // show RlUpdataMust and hide RlUpdataUnmust.
        if (info.getForcedUpdate() == 0) {//0 可选  1 必选
            RlUpdataUnmust.setVisibility(View.VISIBLE);
            RlUpdataMust.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getUpdateContent())) {
                tvUpdataContent.setText(info.getUpdateContent());
            } else {
                // Null or empty text falls back to a blank-space placeholder rather than keeping
                // the layout's default text.
                tvUpdataContent.setText("     ");
            }
            if (!TextUtils.isEmpty(info.getVersion())) {
                tvUpdataVersion.setText("V" + info.getVersion());
            } else {
                tvUpdataVersion.setText("     ");
            }
        } else {
            RlUpdataUnmust.setVisibility(View.GONE);
            RlUpdataMust.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getUpdateContent())) {
                tvUpdataMustContent.setText(info.getUpdateContent());
            } else {
                tvUpdataMustContent.setText("     ");
            }
            if (!TextUtils.isEmpty(info.getVersion())) {
                // The mandatory panel wraps the version in full-width parentheses, so version 2.1
                // shows as （V2.1）, while the optional panel shows V2.1.
                tvUpdataMustVersion.setText("（V" + info.getVersion() + "）");
            } else {
                tvUpdataMustVersion.setText("     ");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both confirm buttons report true, so the callback alone does not tell which panel was
        // visible.
        if (id == R.id.tvUpdataOk || id == R.id.tvUpdataMustOk) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (id == R.id.tvUpdataCancle) {
            if (listener != null) {
                listener.onClick(this, false);
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
