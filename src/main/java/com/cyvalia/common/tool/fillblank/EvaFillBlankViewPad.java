/*
 * Shows a passage with tappable fill-in blanks whose answers are typed into a popup at the bottom
 * of the window. A tablet check picks the layout. Text setup follows the same steps: tips are
 * colored, blanks get rounded backgrounds, examples are replaced by their text with blank offsets
 * shifted, and a BlankClickableSpan is attached per blank. fillAnswer shows a submitted answer
 * with a foreground color and an underline, with no correctness coloring. It then shifts later
 * blanks and reports 1, 0 or -2 through FillblananswerInter. rangeList, answerList and content
 * must stay aligned by index and offset.
 */
package com.cyvalia.common.tool.fillblank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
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
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.util.ConfigUtils;
import com.cyvalia.common.view.span.EvaRadiusBackgroundSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼容 phone+pad
 * Eva风格的FillBlankView
 */
public class EvaFillBlankViewPad extends RelativeLayout {

    private TextView tvContent;
    /**
     * Offsets of each blank in content, in text order. This is the caller's list, and its entries
     * are replaced as the text length changes.
     */
    private List<AnswerRange> rangeList;
    private Context context;
    private SpannableStringBuilder content;
    /**
     * Trimmed answers by blank index; an empty string means the blank is unanswered.
     */
    private List<String> answerList;
    /**
     * Expected answers by blank index, each possibly listing alternatives separated by |.
     */
    private List<String> trueAnswerList;

    public EvaFillBlankViewPad(Context context) {
        this(context, null);
    }

    public EvaFillBlankViewPad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaFillBlankViewPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is chosen once, when the view is built. Both layouts must provide a TextView
        // with id tv_content.
        if (ExtKt.checkTablet(context)){
            inflater.inflate(R.layout.layout_fill_blank_evapad, this);
        }else{
            inflater.inflate(R.layout.layout_fill_blank_eva, this);
        }
        tvContent = findViewById(R.id.tv_content);
        trueAnswerList = new ArrayList<>();
    }

    /**
     * Sets up blanks only, with no examples or tips.
     */
    public void setData(String contentStr, List<AnswerRange> rangeList , List<String> trueAnswerList) {
        setDataChild(contentStr,rangeList,null,null,trueAnswerList);
    }

    /**
     * Example ranges are replaced by their own text; tip ranges are only recolored.
     */
    public void setData(String contentStr, List<AnswerRange> rangeList ,List<AnswerRange> exampleRangeList,List<AnswerRange> exampleTipRangeList, List<String> trueAnswerList) {
        setDataChild(contentStr,rangeList,exampleRangeList,exampleTipRangeList,trueAnswerList);
    }

    /**
     * Clickable spans are attached last, after example replacement has moved the blank offsets, so
     * they cover the right characters.
     */
    private void setDataChild(String contentStr, List<AnswerRange> rangeList ,List<AnswerRange> exampleRangeList,List<AnswerRange> exampleTipRangeList, List<String> trueAnswerList) {

        // Returns early with empty text or no blanks, leaving whatever was shown before.
        if (TextUtils.isEmpty(contentStr) || rangeList == null || rangeList.isEmpty()) {
            return;
        }

        this.trueAnswerList.clear();
        // Copied into the view's own list; null leaves it empty, which later makes
        // CompareAnswerList report -2.
        if (trueAnswerList!=null) this.trueAnswerList.addAll(trueAnswerList);
        content = new SpannableStringBuilder(contentStr);
        if (exampleTipRangeList!=null && exampleTipRangeList.size()!=0){
            for (AnswerRange tip : exampleTipRangeList){
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#fe672c"));
                // Applied to the raw text, so tip offsets are in original coordinates.
                content.setSpan(foregroundColorSpan, tip.getStart(), tip.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        this.rangeList = rangeList;
        for (AnswerRange range : rangeList) {
            EvaRadiusBackgroundSpan backgroundSpan = new EvaRadiusBackgroundSpan(Color.parseColor("#fe672c"),context.getResources().getDimensionPixelSize(R.dimen.dp_5));
            // Blank ends past the text are cut to its length, and the change is written into the
            // caller's AnswerRange.
            if (content.length() <= range.getEnd()){
                range.setEnd(content.length());
            }
            content.setSpan(backgroundSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (exampleRangeList!=null && exampleRangeList.size()!=0){
            // Each entry holds an example's original end and its length change.
            List<int[]> shifts = new ArrayList<>();
            for (AnswerRange range : exampleRangeList) {
                EvaRadiusBackgroundSpan backgroundSpan = new EvaRadiusBackgroundSpan(Color.parseColor("#fe672c"), Color.parseColor("#fe672c"), context.getResources().getDimensionPixelSize(R.dimen.dp_5));
                int offset = 0;
                // offset adds the length change of every earlier example that ended at or before
                // this one's original start. For example, after {8, 2} and {20, -1}, an example at
                // 25..28 is replaced at 26..29.
                for (int[] shift : shifts) {
                    if (shift[0] <= range.getStart()) offset += shift[1];
                }
                int start = range.getStart() + offset;
                int end = range.getEnd() + offset;
                // Keeps replace within the current text length.
                if (content.length() <= end){
                    end = content.length();
                }
                // Spans already set, including the blank backgrounds, are moved by the builder
                // itself; rangeList is adjusted by hand below.
                content.replace(start, end, range.getText());
                content.setSpan(backgroundSpan, start, start + range.getText().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                int gap = range.getText().length() - (end - start);
                // The original end is recorded so that later examples, still in original
                // coordinates, can be compared against it.
                shifts.add(new int[]{range.getEnd(), gap});
                // When the replacement has the same length, no blank moves.
                if (gap != 0) {
                    for (int i = 0; i < rangeList.size(); i++) {
                        AnswerRange blank = rangeList.get(i);
                        // Only blanks starting at or after the replaced stretch shift; they are
                        // replaced by new AnswerRange objects.
                        if (blank.getStart() >= end) {
                            AnswerRange movedBlank = new AnswerRange();
                            movedBlank.setStart(blank.getStart() + gap);
                            movedBlank.setEnd(blank.getEnd() + gap);
                            rangeList.set(i, movedBlank);
                        }
                    }
                }
            }
        }

        //空代表没填写
        answerList = new ArrayList<>();
        for(int j = 0; j< rangeList.size();j++){
            answerList.add("");
        }

        for (int i = 0; i < rangeList.size(); i++) {
            final AnswerRange range = rangeList.get(i);
            // i links each span to its rangeList entry and answerList slot.
            BlankClickableSpan clickableSpan = new BlankClickableSpan(i);
            content.setSpan(clickableSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Needed so that taps on the text reach ClickableSpan.onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(content);
    }


    /**
     * Replaces one blank's text with the padded answer, or with the underscore placeholder for
     * empty or single-space input. The new range runs from the old start for the new length, and
     * later blanks move by the change. Example: a blank at 10..20 given "dog" becomes 10..15, and
     * a blank at 30..40 moves to 25..35.
     */
    private void fillAnswer(String text, int position) {
        AnswerRange range = rangeList.get(position);
        String answer = " " + text + " ";
        ForegroundColorSpan foregroundColorSpan;
        if (TextUtils.isEmpty(text) | text.equals(" ")) {
            // The placeholder is shown in the default text color.
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#323232"));
            content.replace(range.getStart(), range.getEnd(), "__________");
            answer = "__________";
        }else{
            content.replace(range.getStart(), range.getEnd(), answer);
            // A filled answer always gets one fixed color; nothing here compares it with the
            // expected answer.
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        }
        AnswerRange answerRange = new AnswerRange();
        answerRange.setStart(range.getStart());
        answerRange.setEnd(range.getStart()+answer.length());
        rangeList.set(position , answerRange);
        content.setSpan(foregroundColorSpan, answerRange.getStart(), answerRange.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline is added to the new range, so a filled or cleared blank still reads as a
        // blank.
        content.setSpan(underlineSpan, answerRange.getStart(), answerRange.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Stored trimmed, and empty for the placeholder.
        answerList.set(position,answer.replace("__________","").trim());
        tvContent.setText(content);

        // Only blanks after this one move, each keeping its own length; this relies on rangeList
        // being in text order.
        for (int i=0;i<rangeList.size();i++ ){
            if (i > position){
                AnswerRange afterRange = rangeList.get(i);
                int difference = afterRange.getEnd() - afterRange.getStart();
                int gap = answerRange.getEnd() - range.getEnd();
                AnswerRange newAfterRange = new AnswerRange();
                newAfterRange.setStart(afterRange.getStart()+gap);
                newAfterRange.setEnd(afterRange.getStart()+gap+difference);
                rangeList.set(i,newAfterRange);
            }
        }

        // Runs after the text and offsets are updated.
        CompareAnswerList(position);

    }


    /**
     * Returns the live list, which later answers keep changing.
     */
    public List<String> getAnswerList() {
        return answerList;
    }

    /**
     * position stays a valid index because entries are only replaced in place, never reordered.
     */
    class BlankClickableSpan extends ClickableSpan {
        private int position;

        public BlankClickableSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            //跳出虚拟键盘
            View popupView = View.inflate(context, R.layout.layout_input, null);
            EditText etAnswer = popupView.findViewById(R.id.et_answer);
            Button btnFillBlank = popupView.findViewById(R.id.btn_fill_blank);
            // The popup starts with the stored answer and the cursor at its end.
            String answer = answerList.get(position);
            if (!TextUtils.isEmpty(answer)) {
                etAnswer.setText(answer);
                etAnswer.setSelection(answer.length());
            }

            // Full width and 40 dp tall, and focusable so the EditText can take keyboard input.
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40));
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            //输入法弹出时 adjustResize 根据内容自动长高
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            //显示
            popupWindow.showAtLocation(tvContent, Gravity.BOTTOM, 0, 0);
            // Fills the blank and reports the result before closing the popup.
            btnFillBlank.setOnClickListener(v -> {
                String etAnswerStr = etAnswer.getText().toString();
                //填充答案 更新数据
                fillAnswer(etAnswerStr, position);
                popupWindow.dismiss();
            });

            //弹出软键盘，API 30 及以上延迟弹出
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                etAnswer.postDelayed(() -> {
                        ConfigUtils.showSoftInputFromWindow(context,etAnswer);
                },300);
            }else{
                etAnswer.post(()->{
                    ConfigUtils.showSoftInputFromWindow(context,etAnswer);
                });
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //设置下划线和文字颜色
            ds.setColor(Color.parseColor("#323232"));
            ds.setUnderlineText(true);
        }
    }

    /**
     * 比较答案
     */
    private void CompareAnswerList(int position) {

        if (trueAnswerList.size() == 0 || answerList.size() == 0 || trueAnswerList.size() != answerList.size()) {
            //无可比较的正确答案
            fillblananswerInter.result(-2, position, answerList.get(position));
            return;
        }

        if (TextUtils.equals(trueAnswerList.get(position), answerList.get(position))) {
            fillblananswerInter.result(1, position, answerList.get(position));
        } else {
            //正确答案可用 | 分隔多个
            String[] splits = trueAnswerList.get(position).split("\\|");
            boolean bool = false;
            for(String split : splits){
                if (TextUtils.equals(split, answerList.get(position))) {
                    bool = true;
                    break;
                }
            }
            fillblananswerInter.result(bool ? 1 : 0, position, answerList.get(position));
        }

    }

    /**
     * dp转px
     */
    private int dp2px(float value) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, getResources().getDisplayMetrics());
    }

    /**
     * Must be called before the first submitted answer, since CompareAnswerList calls this
     * listener directly.
     */
    public void setFillblananswerInter(FillblananswerInter inter) {
        this.fillblananswerInter = inter;
    }

    private FillblananswerInter fillblananswerInter;

    /**
     * index carries the result code 1, 0 or -2, position the blank index, and userAnswer the
     * stored trimmed answer.
     */
    public interface FillblananswerInter {
        void result(int index, int position, String userAnswer);
    }
}
