/*
 * Binds each TemplateOutList row to a layout with a play indicator, a number label and a name
 * label. The row whose item reports isPlayEarTrain() shows an animated GIF and an orange name;
 * every other row shows its 1-based position and a dark name. Both branches set the width and
 * visibility of both views, so a recycled row never keeps the other state. The name falls back to
 * the no_title string resource when the item's English name is empty.
 */
package com.cyvalia.lesson.adapter.game;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 专练环节Adapter
 */
public class EarTranAdapter extends BaseQuickAdapter<TemplateOutList, BaseViewHolder> {

    private Context context;

    /**
     * The context is used both for Glide requests and for resolving the fallback title string.
     */
    public EarTranAdapter(int layoutResId, List<TemplateOutList> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateOutList item) {
        if (item == null) {
            return;
        }
        ImageView ivEarTrainItemPlayTip = helper.getView(R.id.ivEarTrainItemPlayTip);
        TextView tvEarTrainItemPlayNumb = helper.getView(R.id.tvEarTrainItemPlayNumb);

        // Both casts assume the indicator and the number sit directly in a LinearLayout; any other
        // parent throws ClassCastException here.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ivEarTrainItemPlayTip.getLayoutParams();
        LinearLayout.LayoutParams mParams2 = (LinearLayout.LayoutParams) tvEarTrainItemPlayNumb.getLayoutParams();
        if (item.isPlayEarTrain()) {
            mParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // The hidden view gets zero width as well as GONE, and the shown view gets
            // WRAP_CONTENT, so the row keeps the size it should have.
            mParams2.width = 0;
            ivEarTrainItemPlayTip.setVisibility(View.VISIBLE);
            tvEarTrainItemPlayNumb.setVisibility(View.GONE);

            Glide.with(context).asGif().load(com.cyvalia.common.R.drawable.playgif).into(ivEarTrainItemPlayTip);
            helper.setTextColor(R.id.tvEarTrainItemPlayName,Color.parseColor("#ff8400"));
        } else {
            mParams.width = 0;
            mParams2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ivEarTrainItemPlayTip.setVisibility(View.GONE);
            tvEarTrainItemPlayNumb.setVisibility(View.VISIBLE);
            // Layout position is 0-based and the int addition runs before the string
            // concatenation, so position 2 becomes 3 and then "3".
            tvEarTrainItemPlayNumb.setText(helper.getLayoutPosition() + 1 + "");
            helper.setTextColor(R.id.tvEarTrainItemPlayName,Color.parseColor("#2f322c"));
        }

        // TextUtils.isEmpty treats null and "" alike, so either one shows the no_title text.
        if (!TextUtils.isEmpty(item.getEnName())) {
            helper.setText(R.id.tvEarTrainItemPlayName, item.getEnName());
        }else{
            helper.setText(R.id.tvEarTrainItemPlayName,context.getString(com.cyvalia.common.R.string.no_title));
        }
    }
}
