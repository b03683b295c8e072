/*
 * Shows a single clickable area and forwards its click to OnCloseListener, passing the dialog so
 * the caller can close it. Nothing here dismisses it.
 */
package com.cyvalia.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvalia.common.R;

public class WeChatDialog extends BasisDialog {

    private OnCloseListener listener;
    private LinearLayout llCostomerOther;

    public WeChatDialog(Activity context, int theme, OnCloseListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.costomerother_layout);
        // initFindView must run first, because setListener attaches to llCostomerOther, which
        // stays null until it is found.
        initFindView();
        setListener();
    }

    private void setListener() {
        llCostomerOther.setOnClickListener(view -> listener.OnClose(this));
    }

    private void initFindView() {
        llCostomerOther = (LinearLayout) findViewById(R.id.llCostomerOther);
    }

    public interface OnCloseListener {
        void OnClose(Dialog dialog);
    }
}
