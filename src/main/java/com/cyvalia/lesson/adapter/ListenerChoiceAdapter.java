/*
 * Binds ListenChoiceList options as image cells. The background view's selected state mirrors
 * isSelect, and the picture is loaded from getImgUrl. Clicks on the picture are routed through
 * BaseQuickAdapter's child-click mechanism rather than handled here.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.ListenChoiceList;
import com.cyvalia.lesson.R;

import java.util.List;

public class ListenerChoiceAdapter extends BaseQuickAdapter<ListenChoiceList, BaseViewHolder> {
    private Context context;

    public ListenerChoiceAdapter(int layoutResId, List<ListenChoiceList> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ListenChoiceList item) {
        if(item == null){
            return;
        }
        ImageView ivItem = helper.getView(R.id.ivLCItem);
        ImageView ivItemBg = helper.getView(R.id.ivLCItemBg);
        // The selected state is set on every bind so a recycled cell never keeps an earlier
        // option's state.
        ivItemBg.setSelected(item.isSelect());
        Glide.with(context.getApplicationContext())
                .load(item.getImgUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivItem);
        // Registers the picture for the adapter's OnItemChildClickListener, so the host receives
        // the click together with the item position.
        helper.addOnClickListener(R.id.ivLCItem);
    }
}
