/*
 * Shows a share card with a supplied image and a user/school block filled from a ShowSchoolInfo,
 * and offers confirm, cancel and a close icon. Button labels from the builder methods and the
 * constructor data are read once, in initView, during onCreate. On confirm, the listener receives
 * the bitmap that ImgTransUtil.getViewBitmaps returns for the rlShareBg view. Cancel hands over
 * null instead, and the close icon goes through a separate onClose callback.
 */
package com.cyvalia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.common.R;
import com.cyvalia.common.tool.game.ImgTransUtil;

/**
 * 自定义tv可点击弹窗
 */

public class CommomDialogSave extends Dialog implements View.OnClickListener {

    private TextView ivlessonSubmitCancle, ivlessonSubmitYes,tvUser,tvSchool;
    private TextView tvSchoolTel,tvSchoolAdr;
    private ImageView ivContent,ivHead,ivCloseSave;
    private OnCloseListener listener;
    private Context mContext;
    private CommomDialogSave dialogText;
    private LinearLayout llCancleOrSure;
    private String yes, no;
    private Bitmap bitmap;
    private RelativeLayout rlShareBg;
    private ShowSchoolInfo showSchoolInfo;

    public CommomDialogSave(Context context, int theme, Bitmap bitmap, ShowSchoolInfo showSchoolInfo, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.listener = listener;
        this.bitmap = bitmap;
        this.showSchoolInfo=showSchoolInfo;
    }

    /**
     * Labels only take effect if set before the first show(), because initView reads yes and no
     * once, in onCreate. A null or empty label keeps the layout's text.
     */
    public CommomDialogSave setPositiveButton(String name) {
        yes = name;
        return this;
    }

    public CommomDialogSave setNegativeButton(String name) {
        no = name;
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom_save);
        // Neither the back key nor an outside touch cancels this dialog, so the onBackPressed
        // override above ends without closing it. The user has to use a button or the close icon.
        setCancelable(false);
        initView();
    }

    private void initView() {
        ivlessonSubmitCancle = (TextView) findViewById(R.id.tvCancle);
        ivlessonSubmitYes = (TextView) findViewById(R.id.tvYes);
        llCancleOrSure = (LinearLayout) findViewById(R.id.llCancleOrSure);
        ivContent = (ImageView) findViewById(R.id.ivContent);
        ivCloseSave = (ImageView) findViewById(R.id.ivCloseSave);
        rlShareBg=findViewById(R.id.rlShareBg);
        tvUser=findViewById(R.id.tvUser);
        ivHead=findViewById(R.id.ivHead);
        tvSchool=findViewById(R.id.tvSchool);
        tvSchoolTel=findViewById(R.id.tvSchoolTel);
        tvSchoolAdr=findViewById(R.id.tvSchoolAdr);
        ivlessonSubmitCancle.setOnClickListener(this);
        ivlessonSubmitYes.setOnClickListener(this);
        ivCloseSave.setOnClickListener(this);
        // A null bitmap leaves ivContent with whatever image the layout sets.
        if (bitmap != null) {
            ivContent.setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(yes)) {
            ivlessonSubmitYes.setText(yes);
        }
        if (!TextUtils.isEmpty(no)) {
            ivlessonSubmitCancle.setText(no);
        }
        // showSchoolInfo must be non-null here. The nickname is set unconditionally, even when it
        // is empty.
        tvUser.setText(showSchoolInfo.getNickName());
        // The head image loads only from a non-empty address. DiskCacheStrategy.ALL keeps both the
        // original and the transformed image in the disk cache.
        if(!TextUtils.isEmpty(showSchoolInfo.getCorpCorn())){
            Glide.with(mContext)
                    .load(showSchoolInfo.getCorpCorn())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivHead);
        }
        // School name, phone and address are each hidden with GONE when empty, so the card
        // collapses instead of showing blank rows.
        if(TextUtils.isEmpty(showSchoolInfo.getCorporationName())){
            tvSchool.setVisibility(View.GONE);
        }else {
            tvSchool.setText(showSchoolInfo.getCorporationName());
        }
        if(TextUtils.isEmpty(showSchoolInfo.getPhone())){
            tvSchoolTel.setVisibility(View.GONE);
        }else {
            tvSchoolTel.setText(showSchoolInfo.getPhone());
        }
        if(TextUtils.isEmpty(showSchoolInfo.getAddress())){
            tvSchoolAdr.setVisibility(View.GONE);
        }else {
            tvSchoolAdr.setText(showSchoolInfo.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvYes) {
            if (listener != null) {
                // The bitmap is made at click time, after every field above has been filled, and
                // only when a listener exists.
                Bitmap bitmap2=ImgTransUtil.getViewBitmaps(rlShareBg);
                listener.onClick(this, true,bitmap2);
            }
        } else if (id == R.id.tvCancle) {
            if (listener != null) {
                listener.onClick(this, false,null);
            }
        } else if (id == R.id.ivCloseSave) {
            if (listener != null) {
                listener.onClose(this);
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm,Bitmap bitmap);
        void onClose(Dialog dialog);
    }
}
