/*
 * Shows each practice question as a numbered row holding its own nested list of answer options,
 * and records whether the learner's picks are right. Option taps update the shared option objects'
 * select flags and, for questions with several answers, the question's click list. Each tap then
 * writes 1 or 0 into the WorkQuestionDetail's result list at the row's position. The inner adapter
 * draws letter icons for the options and shows their selected state. Icons are round when the
 * question has one answer and square when it has several.
 */
package com.cyvalia.lesson.adapter.spark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.lesson.R;

import java.util.List;

public class SparkPraMoreAdapter extends BaseQuickAdapter<apiQuestion, BaseViewHolder> {
    private Context context;
    /**
     * Shared results holder: its result list is indexed by this adapter's row positions and
     * receives the score from every option tap.
     */
    private WorkQuestionDetail detail;

    public SparkPraMoreAdapter(int layoutResId, List<apiQuestion> data, Context context, WorkQuestionDetail detail) {
        super(layoutResId, data);
        this.context = context;
        this.detail = detail;
    }

    @Override
    protected void convert(BaseViewHolder holder, apiQuestion item) {
        if (item == null) {
            return;
        }
        // Kept final for the click listener. It sets both the shown number (row 0 shows "(1)") and
        // the slot written into the results.
        final int layoutPosition = holder.getLayoutPosition();

        holder.setText(R.id.tvSparkPraMoreNumb, "(" + (layoutPosition + 1) + ")");
        RecyclerView rv = (RecyclerView) holder.getView(R.id.rvSparkPraMoreItem);
        final List<QuestionBankDetailOutList> options = item.getQuestionBankDetailOutList();
        final List<String> answerList = item.getAnswerList();
        // Options are shown only when both lists hold items; otherwise the nested list's adapter
        // is cleared.
        if ((options != null && !options.isEmpty()) && (answerList != null && !answerList.isEmpty())) {
            // The child adapter is handed the same options list the click handler mutates, so
            // select flags set below show up when its rows rebind.
            final SparkPraMoChildAdapter adapter = new SparkPraMoChildAdapter(R.layout.sparkpramorechild_item, options, answerList);
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Maps the tapped row to its answer letter: 0 to "A", 1 to "B", 2 to "C", 3 to
                    // "D".
                    String choiced = "A";
                    boolean res = false;
                    if (position == 0) {
                        choiced = "A";
                    } else if (position == 1) {
                        choiced = "B";
                    } else if (position == 2) {
                        choiced = "C";
                    } else if (position == 3) {
                        choiced = "D";
                    }
                    // One expected answer: every flag is cleared before the tapped one is set, so
                    // at most one option shows as picked. For example, with answer list ["B"],
                    // tapping row 1 gives "B" and a result of true.
                    if (answerList.size() == 1) {//单选
                        for (int i1 = 0; i1 < options.size(); i1++) {
                            options.get(i1).setSelect(false);
                        }
                        options.get(position).setSelect(true);
                        adapter.setNewData(options);
                        //回答是否正确
                        if (answerList.get(0).equals(choiced)) {
                            res = true;
                        } else {
                            res = false;
                        }
                    } else {
                        // Several answers: a tap toggles the option and adds its letter to, or
                        // removes it from, the click list, which persists on the item across taps.
                        if (options.get(position).isSelect()) {
                            options.get(position).setSelect(false);
                            item.getClickList().remove(choiced);
                        } else {
                            options.get(position).setSelect(true);
                            item.getClickList().add(choiced);
                        }

                        // Rebinds only the tapped option row.
                        adapter.setData(position, options.get(position));
                        // Grading runs only once as many letters are picked as there are answers;
                        // until then res stays false and 0 is stored. Answers ["A","C"] with picks
                        // ["C","A"] give a match count of 2, equal to the size, so true; picks
                        // ["A","B"] give 1, so false.
                        if (item.getClickList().size() == answerList.size()) {
                            int answeranswer = 0;
                            for (int i1 = 0; i1 < answerList.size(); i1++) {
                                for (int i2 = 0; i2 < item.getClickList().size(); i2++) {
                                    if (item.getClickList().get(i2).equals(answerList.get(i1))) {
                                        answeranswer += 1;
                                    }
                                }
                            }
                            if (answeranswer == answerList.size()) {
                                res = true;
                            } else {
                                res = false;
                            }
                        }
                    }

                    // Written on every tap, so the stored value reflects the latest selection
                    // state.
                    detail.getListResult().set(layoutPosition, res ? 1 : 0);


                }
            });
        } else {
            // Clears a recycled row's nested list so it does not keep showing another question's
            // options.
            rv.setAdapter(null);
        }

    }

    /**
     * Non-static inner class, so it reads the outer adapter's context for drawables.
     */
    private class SparkPraMoChildAdapter extends BaseQuickAdapter<QuestionBankDetailOutList, BaseViewHolder> {

        private List<String> answerList;

        public SparkPraMoChildAdapter(int layoutResId, List<QuestionBankDetailOutList> data, List<String> answerList) {
            super(layoutResId, data);
            this.answerList = answerList;
        }

        @Override
        protected void convert(BaseViewHolder holder, QuestionBankDetailOutList item) {
            // Only layout positions 0 to 3 get a lettered drawable, picked by whether the question
            // has one answer or several.
            final int position = holder.getLayoutPosition();
            TextView tv = holder.getView(R.id.tvSparkPraMoreChoiced);
            tv.setText(item.getOptionValueType() + "");
            if (position == 0) {
                Drawable drawable;
                if (answerList.size() == 1) {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.yuan_a_selector);
                } else {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.fang_a_selector);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (position == 1) {
                Drawable drawable;
                if (answerList.size() == 1) {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.yuan_b_selector);
                } else {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.fang_b_selector);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (position == 2) {
                Drawable drawable;
                if (answerList.size() == 1) {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.yuan_c_selector);
                } else {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.fang_c_selector);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (position == 3) {
                Drawable drawable;
                if (answerList.size() == 1) {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.yuan_d_selector);
                } else {
                    drawable = context.getResources().getDrawable(com.cyvalia.common.R.drawable.fang_d_selector);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            // The selected state lets the selector drawable and text follow the option's select
            // flag.
            tv.setSelected(item.isSelect());
        }
    }
}
