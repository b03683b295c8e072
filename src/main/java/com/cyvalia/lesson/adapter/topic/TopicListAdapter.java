/*
 * Binds wrong-question entries: a red source badge, a red delete label, the question image, number
 * and date. Clicks on the delete area reach the adapter's child-click handling only while the
 * entry's status is 0. Every field is read through item.getInfo().
 */
package com.cyvalia.lesson.adapter.topic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lesson.TopicWrongEntity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.lesson.R;

import java.util.List;

public class TopicListAdapter extends BaseQuickAdapter<TopicWrongEntity, BaseViewHolder> {

    private Context context;

    public TopicListAdapter(int layoutId, List<TopicWrongEntity> data, Context mContext) {
        super(layoutId, data);
        this.context = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicWrongEntity item) {
        TextView tvFromStr = (TextView) helper.getView(R.id.tvFromStr);
        TextView tvDelete = (TextView) helper.getView(R.id.tvDelete);
        ImageView iv_topicContent = helper.getView(R.id.ivTopicContent);
        // Both backgrounds are cast to GradientDrawable, so the layout must give these views shape
        // backgrounds; otherwise the cast throws. Their color and 2dp corner radius are reset on
        // every bind.
        GradientDrawable drawable = (GradientDrawable) tvFromStr.getBackground();
        drawable.setColor(context.getResources().getColor(com.cyvalia.common.R.color.color_red));
        drawable.setCornerRadius(AppUtils.dpToPx(context, 2));
        tvFromStr.setBackground(drawable);

        GradientDrawable drawable2 = (GradientDrawable) tvDelete.getBackground();
        drawable2.setColor(context.getResources().getColor(com.cyvalia.common.R.color.color_red));
        drawable2.setCornerRadius(AppUtils.dpToPx(context, 2));
        tvDelete.setBackground(drawable2);

        // Glide is given the application context, and the same default image serves as both the
        // placeholder and the error image.
        Glide.with(context.getApplicationContext())
                .load(item.getInfo().getImageUrl())
                .placeholder(com.cyvalia.common.R.drawable.ic_default_big_img)
                .error(com.cyvalia.common.R.drawable.ic_default_big_img)
                .into(iv_topicContent);
        // A sources value of 1 labels the badge as teacher homework; any other value labels it as
        // book exercise.
        tvFromStr.setText(item.getInfo().getSources() == 1 ? context.getString(com.cyvalia.common.R.string.teacher_homework) : context.getString(com.cyvalia.common.R.string.book_exercise));
        // TextUtils.isEmpty covers null and "", so a missing question number shows the label
        // followed by "-". Status 0 shows the delete text; any other status shows the deleted
        // text.
        helper.setText(R.id.tvTopicNum, !TextUtils.isEmpty(item.getInfo().getQuestionNum()) ? (context.getString(com.cyvalia.common.R.string.question_code) + item.getInfo().getQuestionNum()) : (context.getString(com.cyvalia.common.R.string.question_code) + "-"))
                .setText(R.id.tvTopicData, item.getInfo().getDate())
                .setText(R.id.tvDelete, item.getInfo().getStatus() == 0 ? context.getString(com.cyvalia.common.R.string.delete) : context.getString(com.cyvalia.common.R.string.deleted));
        // The delete click is registered only for status 0. Any other status clears it, as a
        // recycled row may still hold one, and leaves taps to the row; it shows the "deleted" text.
        if (item.getInfo().getStatus() == 0) {
            // Routes taps on rlDelete to the adapter's item-child click listener.
            helper.addOnClickListener(R.id.rlDelete);
        } else {
            helper.getView(R.id.rlDelete).setOnClickListener(null);
            helper.getView(R.id.rlDelete).setClickable(false);
        }
    }
}
