/*
 * Full-screen dialog that lists WorkQuestionDetail entries in a seven-column grid and reports a
 * tap on its confirm or cancel button to an OnCloseListener. Texts passed to the chained setters
 * must be set before the dialog is first shown, because initView reads them only once, from
 * onCreate. The dialog never dismisses itself; the listener receives the dialog and decides
 * whether to close it.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.R;
import com.cyvalia.common.adapter.GradeFunAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩面板
 */
public class ComDialogGrade extends Dialog implements View.OnClickListener {

    TextView tvYes;
    TextView tvCancle;
    RecyclerView rvGrade;
    LinearLayout llCancleOrSure;
    RelativeLayout rlContent;

    private Context mContext;
    private OnCloseListener listener;
    private ArrayList<WorkQuestionDetail> answeList;
    private GradeFunAdapter gradeFunAdapter;
    private String yes, no;

    public ComDialogGrade(Context context, int themeResId, List<WorkQuestionDetail> answeList, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.answeList = (ArrayList<WorkQuestionDetail>) answeList;
        this.listener = listener;
    }

    /**
     * 设置确定按钮的显示内容
     */
    public ComDialogGrade setPositiveButton(String yes) {
        this.yes = yes;
        return this;
    }

    /**
     * 设置取消按钮的显示内容
     */
    public ComDialogGrade setNegativeButton(String no) {
        this.no = no;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_com_grade_down);
        Window win = this.getWindow();
        // Setting the layout after setContentView stretches the window to fill the screen both
        // ways.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        initView();

    }

    private void initView() {
        tvYes = findViewById(R.id.tvYes);
        tvCancle = findViewById(R.id.tvCancle);
        llCancleOrSure = findViewById(R.id.llCancleOrSure);
        rvGrade = findViewById(R.id.rvGrade);
        tvYes.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        // A null or empty text keeps the label the layout defines.
        if (!TextUtils.isEmpty(yes)) {
            tvYes.setText(yes);
        }
        if (!TextUtils.isEmpty(no)) {
            tvCancle.setText(no);
        }


        // With an empty list no adapter is attached, so the grid stays blank.
        if (answeList.size() > 0) {
            gradeFunAdapter = new GradeFunAdapter(R.layout.grade_singleitem, answeList);
            // Seven columns: for example, eight entries fill one full row and one cell of the
            // next.
            rvGrade.setLayoutManager(new GridLayoutManager(mContext, 7));
            rvGrade.setAdapter(gradeFunAdapter);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // tvYes reports confirm=true and tvCancle reports confirm=false; with no listener, the tap
        // does nothing.
        if (id == R.id.tvYes) {
            if (listener != null) {
                listener.onClick(ComDialogGrade.this, true);

            }
        } else if (id == R.id.tvCancle) {

            if (listener != null) {

                listener.onClick(ComDialogGrade.this, false);
            }
        }

    }

    /**
     * confirm is true for the yes button and false for the cancel button.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
