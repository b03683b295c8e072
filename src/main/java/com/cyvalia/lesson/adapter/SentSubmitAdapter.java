/*
 * Renders one submitted-sentence row from a TemplateOutList and its evaluation result. It shows
 * the overall score as whole-number text, three round bars for accuracy, fluency and completion,
 * and the sentence with each evaluated word colored by its accuracy. Once the item is non-null,
 * its result must be non-null too.
 */
package com.cyvalia.lesson.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.textview.StrokeTextView;
import com.cyvalia.lesson.R;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.tencent.taisdk.TAIOralEvaluationWord;

import java.util.List;

public class SentSubmitAdapter extends BaseQuickAdapter<TemplateOutList, BaseViewHolder> {
    public SentSubmitAdapter(int layoutResId, List<TemplateOutList> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateOutList item) {
        if (item == null) return;
        TAIOralEvaluationRet result = item.getResult();
        // 内容识别得分
        StrokeTextView stvSentSubItemScore = helper.getView(R.id.stvSentSubItemScore);
        // The int cast truncates toward zero, so 87.9 shows as "87". The same text feeds the
        // stroke layer so that both layers match.
        stvSentSubItemScore.setText("" + (int) result.suggestedScore);
        stvSentSubItemScore.setStrokeText("" + (int) result.suggestedScore);

        XCRoundProgressBar xcpSentItemResprecise = helper.getView(R.id.xcpSentItemResprecise);
        XCRoundProgressBar xcpSentItemResfluent = helper.getView(R.id.xcpSentItemResfluent);
        XCRoundProgressBar xcpSentItemRescomp = helper.getView(R.id.xcpSentItemRescomp);

        // Each bar gets the truncated value, and anything that truncates to zero or below is shown
        // as 0. Both -1.0 (cast to -1) and 0.6 (cast to 0) give an empty bar.
        xcpSentItemResprecise.setProgress((int) result.pronAccuracy > 0 ? (int) result.pronAccuracy : 0);
        xcpSentItemResfluent.setProgress((int) result.pronFluency > 0 ? (int) result.pronFluency : 0);
        xcpSentItemRescomp.setProgress((int) result.pronCompletion > 0 ? (int) result.pronCompletion : 0);
        // 内容不为空 对每个子词后面加颜色
        if (result.words != null) {
            List<TAIOralEvaluationWord> taiOralEvaluationWords = result.words;
            // Spans are laid over the full sentence text, so characters that match no evaluated
            // word keep the view's default color.
            SpannableString spanString = new SpannableString(item.getWord());
            // searchFrom only moves forward, so evaluated words must come in sentence order. A
            // word whose only occurrence lies before the previous match's end is not found and
            // stays uncolored.
            int searchFrom = 0;
            for (int index = 0; index < taiOralEvaluationWords.size(); index++) {
                String word = taiOralEvaluationWords.get(index).word;
                // indexOf searches after the previous match, so a word that appears twice in the
                // sentence colors each occurrence in turn. Words not found in the sentence are
                // skipped.
                int startIndex = item.getWord().indexOf(word, searchFrom); //起始位置
                if (startIndex != -1) {
                    int endIndex = startIndex + word.length();
                    searchFrom = endIndex;
                    int colorId = 0;
                    // Thresholds are checked from low to high. Below 60 takes the first color, 60
                    // up to but not including 80 takes the second, and 80 or more takes the third.
                    // For example, 72.5 gets the second color.
                    if (taiOralEvaluationWords.get(index).pronAccuracy < 60.0) {
                        // 红色
                        colorId = Color.parseColor("#eb0c16");
                    } else if (taiOralEvaluationWords.get(index).pronAccuracy < 80.0) {
                        // 绿色
                        colorId = Color.parseColor("#2fc102");
                    } else {
                        // 黑色
                        colorId = Color.parseColor("#31362b");
                    }
                    ForegroundColorSpan span = new ForegroundColorSpan(colorId);
                    spanString.setSpan(span, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // The colored text is set when words is non-null; otherwise the plain sentence is
            // shown.
            helper.setText(R.id.tvSentSubItemContent, spanString);
        } else {
            helper.setText(R.id.tvSentSubItemContent, item.getWord());
        }

    }
}
