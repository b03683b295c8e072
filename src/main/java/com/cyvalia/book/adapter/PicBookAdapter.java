/*
 * Binds each SparkBookPojo to a cover image loaded with Glide and a lock icon, and adds an extra
 * right margin on the last row only.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.spark.SparkBookPojo;
import com.cyvalia.book.R;

import java.util.List;

public class PicBookAdapter extends BaseQuickAdapter<SparkBookPojo, BaseViewHolder> {

    // 数据
    private List<SparkBookPojo> datas;
    // 容器
    private Context context;

    /**
     * @param layoutResId 布局id
     * @param datas       数据源
     */
    public PicBookAdapter(int layoutResId, List<SparkBookPojo> datas, Context context) {
        super(layoutResId, datas);
        this.context = context;
        this.datas = datas;
    }

    @Override
    protected void convert(BaseViewHolder helper, SparkBookPojo item) {
        if (item == null) {
            return;
        }
        ImageView iv = helper.getView(R.id.ivPicBookItem);
        RelativeLayout rlPicBookItemBg = helper.getView(R.id.rlPicBookItemBg);

        // If the weekly image fails to load, picsbook_bookbg is shown instead, and Glide caches
        // both the original and the transformed image on disk.
        Glide.with(context).load(item.getWeekImgUrl()).error(R.mipmap.picsbook_bookbg).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        int position = helper.getLayoutPosition();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rlPicBookItemBg.getLayoutParams();
        // Only the last row gets the dp_45 right margin. The others are reset to 0 because a
        // recycled holder may keep the margin it had as an earlier last row.
        if (position == datas.size() - 1) {
            int dp45 = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_45);
            layoutParams.rightMargin = dp45;
        } else {
            layoutParams.rightMargin = 0;
        }
        // The lock is shown only when free is 0 and is removed from the layout otherwise; free
        // must not be null, since intValue is called on it.
        helper.setGone(R.id.ivPicBookSuo, item.getFree().intValue() == 0);
    }

}
