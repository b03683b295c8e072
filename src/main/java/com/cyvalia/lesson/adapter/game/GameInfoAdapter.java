/*
 * Lists the user's answers as numbered rows, each with a tick or a cross image depending on
 * whether the answer was right.
 */
package com.cyvalia.lesson.adapter.game;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.game.GameBallInfo;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 用户答案对应的显示
 */
public class GameInfoAdapter extends BaseQuickAdapter<GameBallInfo, BaseViewHolder> {

    public GameInfoAdapter(int layoutResId, List<GameBallInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameBallInfo item) {
        if (item == null) {
            return;
        }
        // The number shown is the 0-based layout position plus one, so the first row reads "1".
        int index = helper.getLayoutPosition();
        helper.setText(R.id.ivGameErrorInfoItemNmb, index + 1 + "");
        // A null or empty answer is written as "", which clears text left over from a recycled
        // row.
        if (TextUtils.isEmpty(item.getAnswer())) {
            helper.setText(R.id.ivGameErrorInfoItemAnser, "");
        } else {
            helper.setText(R.id.ivGameErrorInfoItemAnser, item.getAnswer());
        }
        // isTrue() picks the tick image, and any other case gets the cross.
        if (item.isTrue()) {
            helper.setImageResource(R.id.ivGameErrorInfoItem, R.mipmap.gamerankgou);
        } else {
            helper.setImageResource(R.id.ivGameErrorInfoItem, R.mipmap.gamerankcha);
        }
    }
}
