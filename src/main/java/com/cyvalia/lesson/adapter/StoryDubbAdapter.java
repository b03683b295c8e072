/*
 * Binds each dubbing-line row. A row shows a progress bar and a length label derived from the
 * segment's start and end, the English and Chinese text, an optional score, and record and
 * playback buttons. The button images and click registration depend on whether the row is the
 * chosen one. Clicks go through the base adapter's child-click registration, so the host screen
 * handles the button ids. Playback state is read from the item, so the host updates the item and
 * refreshes the row to move the ring.
 */
package com.cyvalia.lesson.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.StoryChildList;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 配音课
 */
public class StoryDubbAdapter extends BaseQuickAdapter<StoryChildList, BaseViewHolder> {
    /**
     * Kept alongside the base adapter's copy to print the total count in each row's "n/total"
     * label.
     */
    private List<StoryChildList> data;

    public StoryDubbAdapter(int layoutResId, List<StoryChildList> data) {
        super(layoutResId, data);
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryChildList item) {
        // Start and end are divided by 1000.0, so they are in milliseconds. For example, 3000 to
        // 5750 gives 2.75 seconds.
        double time = (item.getEndSecond() - item.getStartSecond()) / 1000.0;
        // The bar's maximum is the length in tenths of a second, truncated: 2.75 s gives 27.
        // indexSecond is measured against that maximum.
        helper.setProgress(R.id.pbStoryDubbBar, item.getIndexSecond(), (int) (time * 10));
        // The third of ten rows reads "3/10".
        String numb = (helper.getLayoutPosition() + 1) + "/" + data.size();
        helper.setText(R.id.tvStoryDubbNumb, numb);
        String ss = String.valueOf(time);
        // Drops the last character of the double's text when it has two or more decimals: "2.75"
        // becomes "2.7" and "2.7" stays as it is.
        String substring = ss.indexOf('.') < ss.length() - 2 ? ss.substring(0, ss.length() - 1) : ss;
        helper.setText(R.id.tvStoryDubbTime, substring + "s");

        // 单词
        if (item.getSpannableString() != null)
            helper.setText(R.id.tvStoryDubbContentEN, item.getSpannableString());
        else {
            // Without a prepared spannable, the plain English name is shown. An empty or null name
            // clears the text, so a recycled row keeps nothing from its previous item.
            if (TextUtils.isEmpty(item.getEnName()))
                helper.setText(R.id.tvStoryDubbContentEN, "");
            else
                helper.setText(R.id.tvStoryDubbContentEN, item.getEnName());
        }
        // 中文释义
        if (!TextUtils.isEmpty(item.getCnName()) && AreaUtilKt.languageZh(mContext))
            helper.setText(R.id.tvStoryDubbContentCN, item.getCnName());
        else
            helper.setText(R.id.tvStoryDubbContentCN, "");

        // 分数
        if (item.getScore() != -1) {
            // A score of -1 hides this view; any other value, including 0, is shown.
            helper.setVisible(R.id.tvStoryDubbScore, true);
            helper.setText(R.id.tvStoryDubbScore, item.getScore() + "");
        } else {
            helper.setVisible(R.id.tvStoryDubbScore, false);
        }

        // 录音按钮
        if (item.isChoiced()) {
            helper.setImageResource(R.id.ivStoryDubbRecordBtn, R.mipmap.sdluying);
            // The record button is registered for clicks only on the chosen row. Other rows get
            // the alternate image and no registration here.
            helper.addOnClickListener(R.id.ivStoryDubbRecordBtn);
        } else {
            helper.setImageResource(R.id.ivStoryDubbRecordBtn, R.mipmap.sdluying_huise);
        }

        // 是否有录音
        if (TextUtils.isEmpty(item.getVoicePath())) {
            helper.setVisible(R.id.rlStoryDubbPlayRecord, false);
        } else {
            helper.setVisible(R.id.rlStoryDubbPlayRecord, true);

            RoundPro rpProgress = helper.getView(R.id.rpProgress);
            // While the item is playing, the ring shows the item's playback progress next to one
            // button image. Otherwise the ring is hidden and the other image is used.
            if (item.isPlayVoice()) {
                rpProgress.setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sdluyingzanting);
                rpProgress.setProgress(item.getPlayVoiceProgress());
            } else {
                rpProgress.setVisibility(View.GONE);
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sdboifang);
            }
            // 播放声音
            if (!item.isChoiced()) {
                // This runs after the playing branch. On a row that is not chosen, this image
                // overrides whichever play image was just set, and the play button is not
                // registered for clicks.
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sd_bofanghuise);
            } else {
                helper.addOnClickListener(R.id.ivStoryDubbPlayRecordBtn);
            }
        }
    }
}
