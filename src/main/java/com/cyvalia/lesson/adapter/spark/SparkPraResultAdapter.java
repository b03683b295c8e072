/*
 * Lists graded questions, showing each question's number beside one of two images chosen by its
 * sub-result.
 */
package com.cyvalia.lesson.adapter.spark;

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
    protected void convert(BaseViewHolder holder, WorkQuestionDetail item) {
        if (item == null) {
            return;
        }
        holder.setText(R.id.tvSparkPraResultNumb, item.getQuestionNuber());
        // A sub-result of 1 shows sparkpra_gou; any other value, including 0, shows sparkpra_cha.
        if (item.getSubResult() == 1) {
            holder.setImageResource(R.id.tvSparkPraResultImg, R.mipmap.sparkpra_gou);
        } else {
            holder.setImageResource(R.id.tvSparkPraResultImg, R.mipmap.sparkpra_cha);
        }
    }
}
