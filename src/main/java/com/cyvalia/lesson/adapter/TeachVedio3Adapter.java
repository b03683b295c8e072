/*
 * Binds listening-teaching video rows: a 1-based number, a name, a preview frame requested from
 * the video URL, and a playing indicator. The preview is loaded by appending an image-processing
 * query to the video URL, which asks for a snapshot at a time offset. Glide caches both the
 * original and the transformed results on disk.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 听力教学 视频适配器
 */
public class TeachVedio3Adapter extends BaseQuickAdapter<TemplateOutList,BaseViewHolder> {

    private Context context;
    public TeachVedio3Adapter(int layoutResId, List<TemplateOutList> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateOutList item) {
        if (item == null) return;

        int layoutPosition = helper.getLayoutPosition();
        helper.setText(R.id.tvTeachVedio3ItemNum,(layoutPosition+1)+"");

        // The English name wins when it is non-empty. Otherwise the Chinese name is shown, even if
        // it is empty too.
        if (!TextUtils.isEmpty(item.getEnName())) {
            helper.setText(R.id.tvTeachVedio3ItemName,item.getEnName());
        } else {
            helper.setText(R.id.tvTeachVedio3ItemName,item.getCnName());
        }

        ImageView iv = helper.getView(R.id.ivTeachVedio3ItemImg);
        // 视频图片预览
        String url = "";
        // A videoSeconds of -1 selects the fixed offset in the second query. Any other value, for
        // example 12000, yields "?x-oss-process=video/snapshot,t_12000,w_0,h_0".
        if (item.getVideoSeconds() != -1)
            url = "?x-oss-process=video/snapshot,t_"+item.getVideoSeconds()+",w_0,h_0";
        else
            url = "?x-oss-process=video/snapshot,t_7000,w_0,h_0";
        // The placeholder shows while the frame loads, and the error drawable shows if the
        // snapshot request fails.
        Glide.with(context).load(item.getVideoUrl()+url)
                .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .error(com.cyvalia.common.R.drawable.ic_default_big_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);

        ImageView ivTeachVedio3PlayImg = helper.getView(R.id.ivTeachVedio3PlayImg);
        if (item.isPlayEarTrain()) {
            ivTeachVedio3PlayImg.setVisibility(View.VISIBLE);
            // In this base holder, setGone(id, true) makes the view visible. The frame therefore
            // appears only on the playing row, together with the animated play image.
            helper.setGone(R.id.ivTeachVedio3ItemKuang,true);

            // 播放动图
            Glide.with(context)
                    .asGif()
                    .load(com.cyvalia.common.R.drawable.playgifwhite)
                    .into(ivTeachVedio3PlayImg);
        } else {
            ivTeachVedio3PlayImg.setVisibility(View.GONE);
            helper.setGone(R.id.ivTeachVedio3ItemKuang,false);
        }
    }
}
