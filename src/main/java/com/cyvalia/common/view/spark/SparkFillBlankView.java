/*
 * Shows a fill-in-the-blank text whose answer ranges, given as start/end offsets into the content,
 * become tappable. setData builds a SpannableStringBuilder and marks each range with a
 * RadiusBackgroundSpan and a BlankClickableSpan that carries the blank's index. It then shows the
 * text with LinkMovementMethod so taps reach the spans. Tapping a blank opens a bottom PopupWindow
 * with an input field. Submitting calls fillAnswer, which rewrites that range in place, shifts all
 * later ranges by the change in length, and reports the result to the FillblananswerInter listener
 * through CompareAnswerList.
 */
package com.cyvalia.common.view.spark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
 * 闪卡填空题
 *
 */
public class SparkFillBlankView extends RelativeLayout {
    private TextView tvContent;
    private Context context;
    private SpannableStringBuilder content;
    /**
     * These are the current offsets of each blank in content; fillAnswer replaces entries as the
     * text grows or shrinks, and index i always means blank i.
     */
    private List<AnswerRange> rangeList;
    /**
     * This holds the user's trimmed answer per blank, with "" for unanswered ones. It has the same
     * size as rangeList.
     */
    private List<String> answerList;
    /**
     * The correct answers are indexed by blank position; when the list is empty, results are
     * reported as -2.
     */
    private List<String> trueAnswerList;
    private FillblananswerInter fillblananswerInter;

    public SparkFillBlankView(Context context) {
        this(context, null);
    }

    public SparkFillBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SparkFillBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_fill_blank, this);
        tvContent = findViewById(R.id.tv_content);
        trueAnswerList = new ArrayList<>();
    }

    public void setData(String content, List<AnswerRange> rangeList, List<String> trueAnswerList) {
        // Empty content or no ranges leaves the view and its previous state unchanged.
        if (!TextUtils.isEmpty(content) && rangeList != null && !rangeList.isEmpty()) {
            this.trueAnswerList.clear();
            if (trueAnswerList != null)
                this.trueAnswerList.addAll(trueAnswerList);
            this.content = new SpannableStringBuilder(content);
            this.rangeList = rangeList;
            for (AnswerRange range : rangeList) {
                //注意，这里对其重新赋值
                RadiusBackgroundSpan radiusBackgroundSpan = new RadiusBackgroundSpan(Color.parseColor("#fe672c"), context.getResources().getDimensionPixelSize(R.dimen.dp_5));
                // An end past the text is clamped to its length, so setSpan does not go out of
                // bounds.
                if (this.content.length() <= range.getEnd()){
                    range.setEnd(this.content.length()) ;
                }

                this.content.setSpan(radiusBackgroundSpan, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            answerList = new ArrayList<>();
            for (int i = 0; i < this.rangeList.size(); i++) {
                answerList.add("");
            }
            for (int i = 0; i < this.rangeList.size(); i++) {
                AnswerRange range = this.rangeList.get(i);
                // The clickable spans are added in a second pass over the already clamped ranges,
                // and each one stores its blank index.
                BlankClickableSpan blankSpan = new BlankClickableSpan(i);
                this.content.setSpan(blankSpan, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(this.content);
        }
    }

    /**
     * Replaces blank position with the answer, padded with a space on each side, or with the
     * ten-underscore placeholder when the answer is empty or a single space. It re-applies the
     * click, colour and underline spans over the new range and then re-shows the text.
     */
    private void fillAnswer(String answer, int position) {
        AnswerRange oldRange = rangeList.get(position);
        ForegroundColorSpan notFullAnswer;
        String fitAnswer;
        if (TextUtils.isEmpty(answer) | answer.equals(" ")) {
            notFullAnswer = new ForegroundColorSpan(Color.parseColor("#323232"));
            content.replace(oldRange.getStart(), oldRange.getEnd(), "__________");
            fitAnswer = "__________";
        } else {
            fitAnswer =  " " + answer + " ";
            content.replace(oldRange.getStart(), oldRange.getEnd(), fitAnswer);
            notFullAnswer = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        }
        // A new range object replaces the old one because the replacement usually changes the
        // blank's length.
        AnswerRange newRange = new AnswerRange();
        newRange.setStart(oldRange.getStart());
        newRange.setEnd(oldRange.getStart() + fitAnswer.length());
        rangeList.set(position, newRange);
        // Set before the colour span, whose later updateDrawState keeps the answer's colour over
        // the clickable span's grey.
        content.setSpan(new BlankClickableSpan(position), newRange.getStart(), newRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(notFullAnswer, newRange.getStart(), newRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new UnderlineSpan(), newRange.getStart(), newRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This stores the bare answer. For example, " cat " becomes "cat" and the placeholder
        // becomes "".
        answerList.set(position, fitAnswer.replace("__________", "").trim());
        tvContent.setText(content);
        // Every later blank moves by the length difference between the new and old text. For
        // example, a blank at [10,20) filled with "cat" becomes [10,15), so redundant is -5 and a
        // later blank at [30,40) moves to [25,35).
        for (int i = 0; i < rangeList.size(); i++) {
            if (i > position) {
                AnswerRange alterRange = rangeList.get(i);
                int length = alterRange.getEnd() - alterRange.getStart();
                int redundant = newRange.getEnd() - oldRange.getEnd();
                AnswerRange r = new AnswerRange();
                r.setStart(alterRange.getStart() + redundant);
                r.setEnd(alterRange.getStart() + redundant + length);
                rangeList.set(i, r);
            }
        }
        CompareAnswerList(position);
    }

    public List<String> getAnswerList() {
        return answerList;
    }


    /**
     * Reports 1 when the answer equals the true answer for that position and 0 otherwise. It
     * reports -2 when there are no true answers at all. fillblananswerInter must be set before any
     * answer is submitted.
     */
    private void CompareAnswerList(int position) {

        if(trueAnswerList.size()==0){
            fillblananswerInter.result(-2,position);
            return;
        }

        if(TextUtils.equals(trueAnswerList.get(position), answerList.get(position))){
            fillblananswerInter.result(1,position);
        }else{
            fillblananswerInter.result(0,position);
        }


    }



    class BlankClickableSpan extends ClickableSpan {
        private int position;

        public BlankClickableSpan(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View widget) {

            View inflate = View.inflate(context, R.layout.layout_input, null);
            EditText editText = inflate.findViewById(R.id.et_answer);
            Button btn = inflate.findViewById(R.id.btn_fill_blank);
            // The current answer for this blank pre-fills the input, with the cursor placed at its
            // end.
            String temp = answerList.get(position);
            if (!TextUtils.isEmpty(temp)) {
                editText.setText(temp);
                editText.setSelection(temp.length());
            }

            PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40));
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(tvContent, Gravity.BOTTOM, 0, 0);
            // Submitting rewrites the blank, which also fires the result callback, and then closes
            // the popup.
            btn.setOnClickListener((view) -> {
                String text = editText.getText().toString();
                fillAnswer(text, position);
                popupWindow.dismiss();
            });

            // The keyboard is requested 300 ms later, after the popup has been shown.
            editText.postDelayed(()->ConfigUtils.showSoftInputFromWindow(context, editText),300);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#323232"));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Converts density-independent pixels to pixels for this display; for example, 40 dp at
     * density 2.0 gives 80 px.
     */
    private int dp2px(float dpValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }


    /**
     * The listener receives each blank's check result: 1 for correct, 0 for wrong, and -2 when no
     * true answers were given.
     */
    public interface FillblananswerInter{

        public void result(int trueOrNo, int position);

    }


    public void setFillblananswerInter(FillblananswerInter fillblananswerInter){
        this.fillblananswerInter=fillblananswerInter;
    }

}
