/*
 * Shows one image per FindGameChildRes, loaded from a local directory given at construction. Each
 * row's background marks whether that item is chosen.
 */
package com.cyvalia.lesson.adapter.game;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.FindGameRes;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 找找游戏Adapter
 */
public class FindGameAdapter extends BaseQuickAdapter<FindGameRes.FindGameChildRes, BaseViewHolder> {

    private Context context;
    /**
     * Directory prefix; each image path is this value, a "/" and the item's image name.
     */
    private String filePath;

    public FindGameAdapter(int layoutResId, List<FindGameRes.FindGameChildRes> data, Context context, String filePath) {
        super(layoutResId, data);
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    protected void convert(BaseViewHolder helper, FindGameRes.FindGameChildRes findGameChildRes) {
        if (findGameChildRes == null) {
            return;
        }
        // For example, filePath "/data/game" and image name "a.png" load "/data/game/a.png". The
        // application context keeps the request from being tied to an activity's lifecycle.
        Glide.with(context.getApplicationContext())
                .load(filePath + "/" + findGameChildRes.getImageName())
                .into((ImageView) helper.getView(R.id.ivFindGameItemImg));

        // Both branches set a background, so a recycled row drops the previous item's chosen mark.
        if (findGameChildRes.isChoice()) {
            helper.setBackgroundRes(R.id.ivFindGameItemImg, R.mipmap.findgame_itemchoice);
        } else {
            helper.setBackgroundRes(R.id.ivFindGameItemImg, R.mipmap.findgame_itemunchoice);
        }
    }
}
