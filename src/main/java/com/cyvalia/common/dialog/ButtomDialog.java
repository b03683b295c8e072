/*
 * Shows an inflated layout as a dialog pinned to the bottom of the screen at full width, with its
 * cancel behaviour set by two constructor flags.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyvalia.common.R;

public class ButtomDialog extends Dialog {
    private Context context;
    public View view;
    private boolean iscancelable;
    private boolean isBackCancelable;

    public ButtomDialog(Context context, int layoutResID, boolean iscancelable, boolean isBackCancelable) {
        super(context, R.style.MyDialog);
        this.context=context;
        view = View.inflate(context, layoutResID, null);
        this.iscancelable=iscancelable;
        this.isBackCancelable=isBackCancelable;
        setContentView(this.view);
        setCancelable(iscancelable);
        // iscancelable is applied first; isBackCancelable then sets only whether a tap outside the
        // window cancels the dialog.
        setCanceledOnTouchOutside(isBackCancelable);
        Window window = getWindow();
        //设置在最下方
        window.setGravity(Gravity.BOTTOM);
        //得到当前布局的参数
        WindowManager.LayoutParams attr = window.getAttributes();
        //宽度铺满，高度自适应
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // setAttributes applies the edited width and height to the window.
        window.setAttributes(attr);
    }
}
