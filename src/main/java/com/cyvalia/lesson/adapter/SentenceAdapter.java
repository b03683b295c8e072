/*
 * Shows a numbered badge for each sentence. The badge's text color and background drawable switch
 * depending on whether the sentence has an evaluation result yet.
 */
package com.cyvalia.lesson.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.lesson.R;

import java.util.List;

public class SentenceAdapter extends BaseQuickAdapter<TemplateOutList, BaseViewHolder> {
    public SentenceAdapter(int layoutResId, List<TemplateOutList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateOutList item) {
        if (item == null) return;
        int position = helper.getLayoutPosition();
        // The number is the 1-based layout position, so the first row reads "1". It reflects the
        // row's place in the list, not any field of the item.
        helper.setText(R.id.tvSentenceItemNumb, "" + (position + 1));
        // A null result gives the first color and drawable pair; any set result gives the other
        // pair, so both views are reset on every bind.
        if (item.getResult() == null) {
            helper.setTextColor(R.id.tvSentenceItemNumb, Color.parseColor("#74acfe"));
            helper.setBackgroundRes(R.id.tvSentenceItemNumb, com.cyvalia.common.R.drawable.oval_st_74acfe);
        } else {
            helper.setTextColor(R.id.tvSentenceItemNumb, Color.parseColor("#ffffff"));
            helper.setBackgroundRes(R.id.tvSentenceItemNumb, com.cyvalia.common.R.drawable.oval_so_74acfe);
        }

    }
}
