/*
 * Shows a chooser with a rounded, translucent panel and two options, then closes itself. initData
 * reads the book and module objects from the launching Intent. Each option forwards those objects,
 * when present, together with a "type" extra. Following forwards to PicGayFollowActivity with
 * "PONUN", and reading forwards to PicGayDetailActivity with "READ". The click handlers read the
 * fields when tapped, so they forward whatever initData stored.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.studycenter.ApiPicBookOut;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.view.DrawableGetUtil;
import com.cyvalia.lesson.R;

public class ChosePicActivity extends BaseLoadingActivity {

    ImageView ivBack;
    TextView ivReadPic;
    TextView ivFllowPic;
    RelativeLayout rlBg;

    /**
     * Both stay null when the launching Intent lacks the extras, and the handlers then forward
     * only "type".
     */
    private QueryTemplateOut queryTemplateOut;
    private ApiPicBookOut apiPicBookOut;
    /**
     * Shared by both handlers, but each click assigns a fresh Intent before using it.
     */
    private Intent intent;
    /**
     * Set at the top of initView so that initCorner can read resources through it.
     */
    private Context context;

    @Override
    public int onBindLayout() {
        return R.layout.activity_chosepic;
    }

    @Override
    public void initView() {
        context = this;
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivReadPic = (TextView) findViewById(R.id.ivReadPic);
        ivFllowPic = (TextView) findViewById(R.id.ivFllowPic);
        rlBg = (RelativeLayout) findViewById(R.id.rlBg);
        // Must run after rlBg is looked up, because initCorner sets rlBg's background.
        initCorner();
        setClistener();
    }

    @Override
    public void initData() {
        apiPicBookOut = (ApiPicBookOut) getIntent().getSerializableExtra("ApiPicBook");
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
    }

    /**
     * Builds the panel background: a 100dp radius converted to pixels for every corner, filled
     * with the color_black_20 resource.
     */
    private void initCorner() {
        float value = 100;
        float pxValue = AppUtils.dpToPx(this, value);
        int alphaBg = context.getResources().getColor(com.cyvalia.common.R.color.color_black_20);
        // The same radius fills all eight slots, so every corner is rounded equally.
        float[] rads = {pxValue , pxValue, pxValue, pxValue, pxValue, pxValue, pxValue, pxValue};
        Drawable bg = DrawableGetUtil.getNeedDrawable(rads, alphaBg);
        DrawableGetUtil.setBackground(bg, rlBg);
    }

    private void setClistener() {
        ivBack.setOnClickListener(v -> {
            finish();
        });

        ivFllowPic.setOnClickListener(v -> {
            intent = new Intent(context, PicGayFollowActivity.class);
            if (queryTemplateOut != null) {
                intent.putExtra("moduleCode", queryTemplateOut);
            }
            if (apiPicBookOut != null) {
                intent.putExtra("ApiPicBook", apiPicBookOut);
            }
            intent.putExtra("type", "PONUN");
            startActivity(intent);
            // Finishing right after the launch means back from the next screen skips this chooser.
            finish();
        });

        ivReadPic.setOnClickListener(v -> {
            intent = new Intent(context, PicGayDetailActivity.class);
            if (queryTemplateOut != null) {
                intent.putExtra("moduleCode", queryTemplateOut);
            }
            if (apiPicBookOut != null) {
                intent.putExtra("ApiPicBook", apiPicBookOut);
            }
            intent.putExtra("type", "READ");
            startActivity(intent);
            finish();
        });
    }
}
