/*
 * Binds LSWordOut items into rows that show the first title in a given Typeface and the first
 * image loaded with Glide. A local placeholder is shown both while the image loads and when it
 * fails.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.LSWordOut;
import com.cyvalia.lesson.R;

import java.util.List;

public class HyLSWordsAdapter extends BaseQuickAdapter<LSWordOut, BaseViewHolder> {
    private Typeface typeface;
    private Context context;

    public HyLSWordsAdapter(int layoutResId, List<LSWordOut> data, Context context, Typeface typeface) {
        super(layoutResId, data);
        this.typeface = typeface;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LSWordOut item) {
        if(item == null){
            return;
        }
        TextView words = helper.getView(R.id.tvLSHYWordsItem);
        // The typeface is applied directly and again through the helper; both calls target the
        // same TextView.
        words.setTypeface(typeface);
        helper.setTypeface(typeface, R.id.tvLSHYWordsItem);
        // Empty or null titles are written as an empty string so a recycled row never shows the
        // previous item's text.
        if (TextUtils.isEmpty(item.getFirstTitle())) {
            helper.setText(R.id.tvLSHYWordsItem, "");
        } else {
            helper.setText(R.id.tvLSHYWordsItem, item.getFirstTitle());
        }

        ImageView ivImg = helper.getView(R.id.ivLSHYWordsItemImg);
        // Glide is bound to the application context, so loads are not tied to the lifecycle of the
        // screen showing the list.
        Glide.with(context.getApplicationContext())
                .load(item.getImgFirstUrl())
                .placeholder(R.mipmap.hydy_zhanweitu)
                .error(R.mipmap.hydy_zhanweitu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivImg);

    }

}
