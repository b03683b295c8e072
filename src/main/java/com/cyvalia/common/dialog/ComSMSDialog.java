/*
 * Slider verification dialog. The user drags a VerificationSeekBar; releasing it above progress 95
 * reports success to an OnTouchListener, while releasing at 95 or below snaps it back to 0 and
 * reports failure. While the user drags, the label text and colour switch at the same threshold.
 * The back key runs the default back handling and then reports back=true.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.view.VerificationSeekBar;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * 滑块验证弹窗
 */
public class ComSMSDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private Context mContext;
    private OnTouchListener listener;
    private VerificationSeekBar seekBar;
    private TextView sliderText;
    private Dialog dialog;

    public ComSMSDialog(Context context, int themeResId, OnTouchListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The listener hears back=true with confirm=false, so it can tell a back press apart from
        // a failed slide.
        if (listener != null) {
            listener.onTouch(ComSMSDialog.this, false, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigApplication.instance.isPad()) {
            // On pads, AutoSizeCompat adjusts the resources' density before setContentView, so the
            // inflated views are sized under that conversion.
            AutoSizeCompat.autoConvertDensity(mContext.getResources(), 812.0f, true);
        }
        setContentView(R.layout.sms_check_bt);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        seekBar = findViewById(R.id.seekBar);
        sliderText = findViewById(R.id.sliderText);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog = this;

        // The threshold is inclusive at 95. For example, progress 95 shows sms_check_bt_msg2 in
        // color_text_m3, and 96 shows sms_pass_verification in white.
        if (seekBar.getProgress() <= 95) {
            sliderText.setText(R.string.sms_check_bt_msg2);
            sliderText.setTextColor(getContext().getColor(R.color.color_text_m3));
            seekBar.setThumb(getContext().getResources().getDrawable(R.drawable.ic_sliding_block));
        } else {
            sliderText.setText(R.string.sms_pass_verification);
            sliderText.setTextColor(getContext().getColor(R.color.color_white));
            seekBar.setThumb(getContext().getResources().getDrawable(R.drawable.ic_sliding_block));
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dialog = this;
        if (seekBar.getProgress() <= 95) {
            // Resetting to 0 fires onProgressChanged again, which puts the label back to the
            // prompt text.
            seekBar.setProgress(0);
            if (listener != null) {
                listener.onTouch(dialog, false, false);
            }
        } else {
            if (listener != null) {
                // Success is reported on release only; crossing 95 while dragging changes only the
                // label.
                listener.onTouch(dialog, true, false);
            }
        }
    }

    public interface OnTouchListener {
        /**
         * confirm is true only for a release above 95; back is true only from onBackPressed.
         */
        void onTouch(Dialog dialog, boolean confirm, boolean back);
    }
}
