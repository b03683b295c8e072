/*
 * Shows a passage whose answer regions are colored, underlined and clickable, and collects typed
 * answers for them. setData builds a spannable from the text and a list of character ranges, one
 * per blank, and attaches a BlankClickableSpan carrying each blank's index. Tapping a blank opens
 * a bottom popup with an input box. Confirming calls fillAnswer, which rewrites that region in
 * place, shifts the ranges of later blanks by the length change, and grades again through
 * CompareAnswerList. content, rangeList and answerList are shared by these steps and stay
 * index-aligned, so setData must run before any blank is tapped.
 */
package com.cyvalia.common.tool.fillblank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.lesson.AnswerRange;
import com.cyvalia.common.R;
import com.cyvalia.common.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 富文本填空View <br>
 */
public class FillBlankView extends RelativeLayout {

    private TextView tvContent;
    private Context context;
    private SpannableStringBuilder content;
    /**
     * Start and end offsets into content, one per blank in display order; the list is kept by
     * reference from setData and its entries are replaced by fillAnswer as text lengths change.
     */
    private List<AnswerRange> rangeList;
    /**
     * Typed answers, index-aligned with rangeList; an empty string means the blank is unfilled.
     */
    private List<String> answerList;
    /**
     * Expected answers, copied from setData's third argument; when it is empty, grading reports
     * -2.
     */
    private List<String> trueAnswerList;
    private FillblananswerInter fillblananswerInter;

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_fill_blank, this);
        tvContent = findViewById(R.id.tv_content);
        trueAnswerList = new ArrayList<>();
    }


    /**
     * Returns without changing anything when the text is empty or there are no ranges, so any
     * earlier content and answers stay in place.
     */
    public void setData(String mContent, List<AnswerRange> rangeList, List<String> trueRangeList) {

        if (TextUtils.isEmpty(mContent)) return;
        if (rangeList == null || rangeList.isEmpty()) return;

        trueAnswerList.clear();
        if (trueRangeList != null) {
            trueAnswerList.addAll(trueRangeList);
        }

        // 将所有的填空字段设置为颜色
        content = new SpannableStringBuilder(mContent);
        this.rangeList = rangeList;
        for (AnswerRange range : rangeList) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#615034"));
            // 结束位置不超过内容长度
            if (content.length() <= range.getEnd()) range.setEnd(content.length());
            // The clamp above changes the caller's AnswerRange objects; for 50 characters of text,
            // a range 40..60 becomes 40..50.
            content.setSpan(colorSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 初始化填空答案集合,每一个为""
        answerList = new ArrayList<>();
        for (int i = 0; i < rangeList.size(); i++) {
            answerList.add("");
        }
        // 动态添加填空的点击事件
        for (int i = 0; i < rangeList.size(); i++) {
            AnswerRange range = rangeList.get(i);
            // Each span holds its blank's index rather than its offsets, so it still finds the
            // right entries in rangeList and answerList after earlier blanks change length.
            BlankClickableSpan blankSpan = new BlankClickableSpan(i);
            content.setSpan(blankSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 重置文本内容
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(content);
    }


    class BlankClickableSpan extends ClickableSpan {

        private int position;

        public BlankClickableSpan(int position) {
            this.position = position;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#615034"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(final View view) {
            // 加载答案输入框的布局
            View popupView = View.inflate(context, R.layout.layout_input, null);
            final EditText etAnswer = popupView.findViewById(R.id.et_answer);
            Button btnAnswer = popupView.findViewById(R.id.btn_fill_blank);
            // The stored answer is prefilled with the cursor after it, so reopening a blank edits
            // the earlier entry.
            String userAnswer = answerList.get(position);
            if (!TextUtils.isEmpty(userAnswer)) {
                etAnswer.setText(userAnswer);
                etAnswer.setSelection(userAnswer.length());
            }
            // Full width, 40 dp tall, shown at the bottom of the window; focusable so the EditText
            // can receive keyboard input, with adjust-resize as the soft input mode.
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40));
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(tvContent, Gravity.BOTTOM, 0, 0);
            btnAnswer.setOnClickListener(v -> {
                String answer = etAnswer.getText().toString();
                fillAnswer(answer, position);
                popupWindow.dismiss();
            });

            // The keyboard request is posted 300 ms later, so it runs after the popup has been
            // shown rather than inside the same click handling.
            etAnswer.postDelayed(() -> ConfigUtils.showSoftInputFromWindow(context, etAnswer), 300);
        }
    }

    /**
     * Empty input, or a single space, restores a 10-underscore placeholder; any other input is
     * padded with one space on each side. The region is replaced, its new range recorded, and
     * color, underline and a new clickable span laid over it.
     */
    private void fillAnswer(String answer, int position) {
        String replaceStr;
        AnswerRange range = rangeList.get(position);
        ForegroundColorSpan colorSpan;
        if (TextUtils.isEmpty(answer) | answer.equals(" ")) {
            colorSpan = new ForegroundColorSpan(Color.parseColor("#615034"));
            replaceStr = "__________";
            content.replace(range.getStart(), range.getEnd(), replaceStr);
        } else {
            replaceStr = ' ' + answer + ' ';
            content.replace(range.getStart(), range.getEnd(), replaceStr);
            colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        }

        // 新填充的答案range
        AnswerRange newRange = new AnswerRange();
        newRange.setStart(range.getStart());
        // Example: a blank at 10..20 answered with "ab" becomes " ab ", so its new range is
        // 10..14.
        newRange.setEnd(range.getStart() + replaceStr.length());
        // 被更换后将新的range记录
        rangeList.set(position, newRange);
        // 设置填充文字的颜色及下滑线
        content.setSpan(colorSpan, newRange.getStart(), newRange.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new UnderlineSpan(), newRange.getStart(), newRange.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new BlankClickableSpan(position), newRange.getStart(), newRange.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Stores the trimmed answer, or "" for the placeholder, so grading treats a reset blank as
        // unfilled.
        answerList.set(position, replaceStr.replace("__________", "").trim());

        // 重置文本内容
        tvContent.setText(content);

        // 之后的填空范围按长度差偏移
        for (int i = 0; i < rangeList.size(); i++) {
            if (i > position) {
                AnswerRange leftRange = rangeList.get(i);
                int lenght = leftRange.getEnd() - leftRange.getStart();
                // Both ranges share a start, so spaceLenght is the length change; in the example
                // above it is 14 - 20 = -6, and a later blank at 30..40 moves to 24..34. Earlier
                // blanks lie before the edit and keep their offsets.
                int spaceLenght = newRange.getEnd() - range.getEnd();
                AnswerRange range1 = new AnswerRange();
                range1.setStart(leftRange.getStart() + spaceLenght);
                range1.setEnd(leftRange.getStart() + spaceLenght + lenght);
                rangeList.set(i, range1);
            }
        }
        CompareAnswerList();
    }

    public interface FillblananswerInter {
        /**
         *
         * @param result 1:全部正确 0：错误 -1:未填空、未填完 -2：试题无答案
         */
        void result(int result);
    }

    public List<String> getAnswerList() {

        return answerList;
    }

    /**
     * Reports through the listener, which must be set before the first answer is confirmed because
     * every path calls it. The result is -2 with no expected answers, and -1 if the counts differ
     * or any blank is empty. Otherwise it is 1 or 0 by containsAll, which checks membership, not
     * position: expected ["a","b"] with typed ["b","a"] gives 1.
     */
    private void CompareAnswerList() {
        if (trueAnswerList.size() == 0) {
            fillblananswerInter.result(-2);
            return;
        }
        if (answerList.size() != trueAnswerList.size()) {
            fillblananswerInter.result(-1);
            return;
        } else {
            for (String id : answerList) {
                if (TextUtils.isEmpty(id)) {
                    fillblananswerInter.result(-1);
                    return;
                }
            }
        }
        if (trueAnswerList.containsAll(answerList)) {
            fillblananswerInter.result(1);
        } else {
            fillblananswerInter.result(0);
        }
    }

    /**
     * 功能描述: dp转px <br>
     *
     * @param dp dp
     * @return 结果描述 int
     */
    private int dp2px(float dp) {
        // At density 2.0, 40 dp gives 80 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setFillblananswerInter(FillblananswerInter fillblananswerInter) {
        this.fillblananswerInter = fillblananswerInter;
    }

}
