/*
 * Binds LSWordOut items for the answer view. Each row shows the first title as text and the first
 * image through Glide, with a local placeholder for the loading and error states.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.LSWordOut;
import com.cyvalia.lesson.R;

import java.util.List;

public class HyWordsAnserAdapter extends BaseQuickAdapter<LSWordOut, BaseViewHolder> {
    private Context context;

    public HyWordsAnserAdapter(int layoutResId, List<LSWordOut> data, Context context) {
        super(layoutResId, data);
        // Only the application context is kept, so the adapter holds no reference to the caller's
        // activity, and Glide loads are bound to the application lifecycle.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void convert(BaseViewHolder helper, LSWordOut item) {
        if(item == null){
            return;
        }
        // An empty or null title clears the text so a recycled row does not keep old content.
        if (TextUtils.isEmpty(item.getFirstTitle())) {
            helper.setText(R.id.tvLSHYWordsAnItem, "");
        } else {
            helper.setText(R.id.tvLSHYWordsAnItem, item.getFirstTitle());
        }

        ImageView ivImg = helper.getView(R.id.ivLSHYWordsAnItemImg);
        Glide.with(context)
                .load(item.getImgFirstUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.hydy_zhanweitu)
                .error(R.mipmap.hydy_zhanweitu)
                .into(ivImg);

    }

}
