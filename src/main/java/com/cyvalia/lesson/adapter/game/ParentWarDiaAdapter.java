/*
 * Draws one line of a two-sided dialogue per ParentWarDialog item. isLeft() decides which side's
 * icon is shown, how the text is aligned and which bubble background is used; the other icon is
 * collapsed. isPlay() turns the text red, and otherwise it is dark. Every field is set in both
 * branches, so rows recycled between left and right lines, or between played and unplayed ones,
 * don't keep stale state.
 */
package com.cyvalia.lesson.adapter.game;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.ParentWarDialog;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 家长的战争-》句子记录-》对话记录Adapter
 */
public class ParentWarDiaAdapter extends BaseQuickAdapter<ParentWarDialog, BaseViewHolder> {

    private Context context;

    public ParentWarDiaAdapter(int layoutResId, List<ParentWarDialog> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ParentWarDialog item) {
        if (item == null) {
            return;
        }
        ImageView parentwarItemLeft = helper.getView(R.id.ivParentwarItemLeft);
        ImageView parentwarItemRight = helper.getView(R.id.ivParentwarItemRight);
        TextView parentwarItemMiddle = helper.getView(R.id.ivParentwarItemMiddle);

        // Both icons must have a LinearLayout parent for these casts; the widths are then changed
        // in place.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) parentwarItemLeft.getLayoutParams();
        LinearLayout.LayoutParams mParams2 = (LinearLayout.LayoutParams) parentwarItemRight.getLayoutParams();

        // A null word is shown as empty text, so a recycled row doesn't keep the previous line.
        if (item.getWord() != null) {
            parentwarItemMiddle.setText(item.getWord());
        } else {
            parentwarItemMiddle.setText("");
        }
        // The dp_38 dimension is returned in pixels as a float and truncated by the int cast. The
        // visible icon gets that width and the other gets zero width and GONE, so only one side
        // takes up space.
        if (item.isLeft()) {
            mParams.width = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_38);
            mParams2.width = 0;
            parentwarItemLeft.setVisibility(View.VISIBLE);
            parentwarItemRight.setVisibility(View.GONE);
            parentwarItemMiddle.setGravity(Gravity.START | Gravity.CENTER);
            parentwarItemMiddle.setBackgroundResource(R.mipmap.parentwar_dialogleft);
        } else {
            mParams2.width = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_38);
            mParams.width = 0;
            parentwarItemRight.setVisibility(View.VISIBLE);
            parentwarItemLeft.setVisibility(View.GONE);
            // Right-hand lines align the text to the end, matching the right bubble background.
            parentwarItemMiddle.setGravity(Gravity.END | Gravity.CENTER);
            parentwarItemMiddle.setBackgroundResource(R.mipmap.parentwar_dialogright);
        }

        // Red marks the item whose isPlay() is true, and every other line is dark.
        if (item.isPlay()) {
            parentwarItemMiddle.setTextColor(Color.parseColor("#ff0000"));
        } else {
            parentwarItemMiddle.setTextColor(Color.parseColor("#2c2c2b"));
        }
    }
}
