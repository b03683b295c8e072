/*
 * Binds WordsOut items as text in a fixed blue colour and a given typeface, then sizes each cell
 * from the real window's aspect ratio. Windows narrower than 1.5 get 20dp cells with 15dp text,
 * and wider ones get 30dp cells with 20dp text. The mContext used for measuring comes from the
 * BaseQuickAdapter superclass.
 */
package com.cyvalia.lesson.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.WordsOut;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.lesson.R;

import java.util.List;

public class HyWordsAdapter extends BaseQuickAdapter<WordsOut, BaseViewHolder> {

    private Typeface typeface;

    public HyWordsAdapter(int layoutResId, List<WordsOut> data, Typeface typeface) {
        super(layoutResId, data);
        this.typeface = typeface;
    }

    @Override
    protected void convert(BaseViewHolder helper, WordsOut item) {
        if(item == null){
            return;
        }
        helper.setTypeface(typeface, R.id.tvHYWordsItem);
        // Empty or null words become an empty string so a recycled cell is cleared.
        if (TextUtils.isEmpty(item.getWords())) {
            helper.setText(R.id.tvHYWordsItem, "");
        } else {
            helper.setText(R.id.tvHYWordsItem, item.getWords());
        }
        // The colour is set on every bind so recycled cells all look the same.
        helper.setTextColor(R.id.tvHYWordsItem,Color.parseColor("#43aef9"));
        TextView tvBackground = helper.getView(R.id.tv_background);
        TextView tvWords = helper.getView(R.id.tvHYWordsItem);
        int realWindowWidth = WindowUtil.getRealWindowWidth(mContext);
        int realWindowHeight = WindowUtil.getRealWindowHeight(mContext);
        // 宽高比小于1.5时使用较小尺寸
        float max = (float)realWindowWidth/realWindowHeight;
        if(max < 1.5F){
            // The background and the word view get the same square size so the two overlap
            // exactly. COMPLEX_UNIT_PX makes setTextSize apply the ExtKt.px value as pixels
            // without further scaling.
            tvBackground.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_20);
            tvBackground.getLayoutParams().height = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_20);
            tvWords.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_20);
            tvWords.getLayoutParams().height = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_20);
            tvWords.setTextSize(TypedValue.COMPLEX_UNIT_PX, ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_15));
        }else {
            tvBackground.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_30);
            tvBackground.getLayoutParams().height = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_30);
            tvWords.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_30);
            tvWords.getLayoutParams().height = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_30);
            tvWords.setTextSize(TypedValue.COMPLEX_UNIT_PX, ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_20));
        }
    }
}
