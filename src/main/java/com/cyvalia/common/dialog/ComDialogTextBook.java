/*
 * Modal dialog that describes an ApiBookInfo book and reports a tap on its yes or cancel button to
 * an OnCloseListener. The panel it shows depends on the book's lock state and the isUnLock flag.
 * The constructors only store their arguments, and everything is read in onCreate, so the button
 * texts must be set before the dialog is first shown. The back key and outside taps cannot close
 * it, and the buttons do not dismiss it either, so the listener must dismiss the dialog it
 * receives.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.book.ApiBookInfo;
import com.cyvalia.common.R;

/**
 * 教材弹窗
 */
public class ComDialogTextBook extends Dialog implements View.OnClickListener {

    private TextView tvSubmitResultDalog;
    private TextView ivlessonSubmitCancle;
    private TextView ivlessonSubmitYes;
    private LinearLayout llCancleOrSure;
    private TextView tvBookName;
    private TextView tvTime;
    private ImageView ivBook;
    private RelativeLayout rlTips;
    private RelativeLayout rlTipTwo;
    private TextView tvSubmitResultDalogTwo;
    LinearLayout lltime;

    private Context mContext;
    private OnCloseListener listener;
    private String no, yes, midYes;
    /**
     * isUnLock defaults to false; only the second constructor sets it.
     */
    private boolean isUnLock;
    private ApiBookInfo mApiBookInfo;
    private ComDialogTextBook dialogText;

    public ComDialogTextBook(Context context, int themeResId, ApiBookInfo apiBookInfo, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
        this.mApiBookInfo = apiBookInfo;
    }

    public ComDialogTextBook(Context context, int themeResId, ApiBookInfo apiBookInfo, boolean isUnLock, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
        this.isUnLock = isUnLock;
        this.mApiBookInfo = apiBookInfo;
    }

    /**
     * This constructor stores no book, so initView skips the book branch and the panels keep their
     * layout state.
     */
    public ComDialogTextBook(Context context, int themeResId, boolean isMid, String content, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
    }


    /**
     * 设置确定按钮的显示内容
     */
    public ComDialogTextBook setPositiveButton(String yes) {
        this.yes = yes;
        return this;
    }

    /**
     * 设置取消按钮的显示内容
     */
    public ComDialogTextBook setNegativeButton(String no) {
        this.no = no;
        return this;
    }

    public ComDialogTextBook setMidPositiveButton(String midYes) {
        this.midYes = midYes;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_com_book);
        setCanceledOnTouchOutside(false);
        // The dialog is made non-cancelable, so the back key does not close it either; it closes
        // only when code dismisses it.
        setCancelable(false);
        initView();

    }

    private void initView() {
        tvSubmitResultDalog = findViewById(R.id.tvSubmitResultDalog);
        tvSubmitResultDalogTwo = findViewById(R.id.tvSubmitResultDalogTwo);
        ivlessonSubmitCancle = findViewById(R.id.tvCancle);
        ivlessonSubmitYes = findViewById(R.id.tvYes);
        llCancleOrSure = findViewById(R.id.llCancleOrSure);
        tvBookName = findViewById(R.id.tvBookName);
        tvTime = findViewById(R.id.tv_time);
        lltime = findViewById(R.id.lltime);
        ivBook = findViewById(R.id.ivBook);
        rlTips = findViewById(R.id.rlTips);
        rlTipTwo = findViewById(R.id.rlTipTwo);
        ivlessonSubmitCancle.setOnClickListener(this);
        ivlessonSubmitYes.setOnClickListener(this);
        if (!TextUtils.isEmpty(yes)) {
            ivlessonSubmitYes.setText(yes);
        }
        if (!TextUtils.isEmpty(no)) {
            ivlessonSubmitCancle.setText(no);
        }

        //显示的数据
        if (mApiBookInfo != null) {
            // There are three cases. When isLock is 1 and isUnLock is true, rlTips shows the book
            // details with the com_dialog_result1 text. When isLock is 1 and isUnLock is false,
            // only rlTipTwo shows, with a bracketed name. For any other isLock value, for example
            // 0, rlTips shows the details with the com_dialog_add_book text.
            if (mApiBookInfo.getIsLock() == 1) { //已锁定

                if (isUnLock == true) {
                    tvBookName.setText(mApiBookInfo.getBookName());
                    // A null or empty validDate hides the whole lltime row; otherwise tvTime shows
                    // the string as given.
                    if (mApiBookInfo.getValidDate() == null || mApiBookInfo.getValidDate().equals("")) {
                        lltime.setVisibility(View.GONE);
                    } else {
                        tvTime.setText(mApiBookInfo.getValidDate());
                    }

                    rlTipTwo.setVisibility(View.GONE);
                    rlTips.setVisibility(View.VISIBLE);

                    // Glide ties the load to mContext and, with DiskCacheStrategy.ALL, caches both
                    // the original and the transformed cover on disk.
                    Glide.with(mContext).load(mApiBookInfo.getBookCoverUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBook);
                    tvSubmitResultDalog.setText(getContext().getString(R.string.com_dialog_result1));
                } else {

                    rlTipTwo.setVisibility(View.VISIBLE);
                    rlTips.setVisibility(View.GONE);

                    // For example, a bookName of Algebra gives "(Algebra)" immediately followed by
                    // the com_dialog_result2 text.
                    tvSubmitResultDalogTwo.setText("(" + mApiBookInfo.getBookName() + ")" + getContext().getString(R.string.com_dialog_result2));
                }

            } else { //其他情况
                // Same details panel as the unlocked branch above, with only the message text
                // different.
                tvBookName.setText(mApiBookInfo.getBookName());
                if (mApiBookInfo.getValidDate() == null || mApiBookInfo.getValidDate().equals("")) {
                    lltime.setVisibility(View.GONE);
                } else {
                    tvTime.setText(mApiBookInfo.getValidDate());
                }

                rlTipTwo.setVisibility(View.GONE);
                rlTips.setVisibility(View.VISIBLE);

                Glide.with(mContext).load(mApiBookInfo.getBookCoverUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBook);
                tvSubmitResultDalog.setText(getContext().getString(R.string.com_dialog_add_book));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are the layout's buttons: tvYes maps to confirm=true and tvCancle to
        // confirm=false.
        if (id == R.id.tvYes) {
            if (listener != null) {
                listener.onClick(ComDialogTextBook.this, true);
            }
        } else if (id == R.id.tvCancle) {

            if (listener != null) {
                listener.onClick(ComDialogTextBook.this, false);
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
