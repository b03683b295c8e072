/*
 * Shows a dialog with two text options and maps them to a boolean: tvTestOPW reports true and
 * tvTestPET reports false to OnCloseListener. Touching outside the dialog closes it without
 * calling OnCloseListener.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvalia.common.R;

/**
 * 自定义tv可点击弹窗
 */

public class MainTestDialog extends Dialog implements View.OnClickListener {

    private TextView tvTestOPW, tvTestPET;
    private OnCloseListener listener;

    public MainTestDialog(Context context, int theme, OnCloseListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_com_bottom);
        // Unlike the other text dialogs here, an outside touch cancels this one.
        setCanceledOnTouchOutside(true);
        //初始化界面控件
        initView();
    }

    private void initView() {
        tvTestOPW = (TextView) findViewById(R.id.tvTestOPW);
        tvTestPET = (TextView) findViewById(R.id.tvTestPET);
        tvTestPET.setOnClickListener(this);
        tvTestOPW.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Neither option dismisses the dialog; the listener receives the dialog so it can close
        // it.
        if (id == R.id.tvTestOPW) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (id == R.id.tvTestPET) {
            if (listener != null) {
                listener.onClick(this, false);
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
