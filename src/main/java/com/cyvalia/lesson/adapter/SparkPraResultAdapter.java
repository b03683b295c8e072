/*
 * Lists practice questions, each showing its number text and an image chosen from its submission
 * result.
 */
package com.cyvalia.lesson.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.lesson.R;

import java.util.List;

public class SparkPraResultAdapter extends BaseQuickAdapter<WorkQuestionDetail, BaseViewHolder> {
    public SparkPraResultAdapter(int layoutResId, List<WorkQuestionDetail> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkQuestionDetail item) {
        if (item == null) return;
        helper.setText(R.id.tvSparkPraResultNumb, item.getQuestionNuber());
        // Only a subResult of exactly 1 picks the first image; 0 or any other value falls through
        // to the second.
        if (item.getSubResult() == 1) {
            helper.setImageResource(R.id.tvSparkPraResultImg, R.mipmap.sparkpra_gou);
        } else {
            helper.setImageResource(R.id.tvSparkPraResultImg, R.mipmap.sparkpra_cha);
        }
    }
}
