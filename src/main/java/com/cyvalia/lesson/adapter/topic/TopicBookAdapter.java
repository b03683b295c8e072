/*
 * Binds selectable book entries: each row shows the book name, with an icon and text color that
 * depend on whether the row is selected. Row clicks all go to one listener, which reads the book
 * and position from tags on the row's parent view.
 */
package com.cyvalia.lesson.adapter.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lesson.TopicBookInfo;
import com.cyvalia.common.adapter.base.SelectAdapter;
import com.cyvalia.lesson.R;

public class TopicBookAdapter extends SelectAdapter<TopicBookInfo, BaseViewHolder> {

    View.OnClickListener listener;

    public TopicBookAdapter(View.OnClickListener listener, int layoutId, boolean selectMode) {
        // The select mode passed to the base adapter is always false, whatever selectMode holds.
        super(layoutId, false);
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, TopicBookInfo dataBean, boolean isSelect) {
        ImageView iv = baseViewHolder.getView(R.id.ivIcon);
        TextView tv = baseViewHolder.getView(R.id.tvBookStr);
        tv.setText(dataBean.getBookName());
        // Selected rows get the gou_white icon and basic_bg_corner2 text; unselected rows get
        // black_point_icon and color_333.
        if (isSelect) {
            iv.setImageResource(R.mipmap.gou_white);
            tv.setTextColor(mContext.getResources().getColor(com.cyvalia.common.R.color.basic_bg_corner2));
        } else {
            iv.setImageResource(R.mipmap.black_point_icon);
            tv.setTextColor(mContext.getResources().getColor(com.cyvalia.common.R.color.color_333));
        }

        // These tags let the shared listener recover the tapped book and its row position from the
        // view alone.
        View view = baseViewHolder.getView(R.id.v_parent);
        view.setTag(com.cyvalia.common.R.id.pojo, dataBean);
        view.setTag(com.cyvalia.common.R.id.position, baseViewHolder.getLayoutPosition());
        view.setOnClickListener(listener);
    }

}
