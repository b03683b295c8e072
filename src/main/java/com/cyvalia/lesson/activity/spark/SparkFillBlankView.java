package com.cyvalia.lesson.activity.spark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.Spannable;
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
import com.cyvalia.common.util.ConfigUtils;
import com.cyvalia.common.view.spark.RadiusBackgroundSpan;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows text whose blanks are the character ranges in rangeList. Tapping a blank opens an input
 * popup; answers are kept per index in answerList and checked against trueAnswerList.
 */
public class SparkFillBlankView extends RelativeLayout {

    private Context context;
    private TextView tvContent;
    private SpannableStringBuilder content;
    private List<AnswerRange> rangeList;
    private List<String> answerList, trueAnswerList;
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

    public void setData(String text, List<AnswerRange> rangeList, List<String> trueAnswerList) {
        // With empty text or no ranges, the earlier content and answers are left as they were.
        if (TextUtils.isEmpty(text) || rangeList == null || rangeList.isEmpty()) return;
        this.trueAnswerList.clear();
        if (!(trueAnswerList == null)) {
            this.trueAnswerList.addAll(trueAnswerList);
        }

        content = new SpannableStringBuilder(text);
        this.rangeList = rangeList;
        for (AnswerRange answerRange : rangeList) {
            RadiusBackgroundSpan radiusBackgroundSpan = new RadiusBackgroundSpan(Color.parseColor("#fe672c"), getResources().getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_5));
            // Ends past the text are clamped so setSpan cannot throw. This changes the caller's
            // AnswerRange objects in place; starts are not clamped.
            if (content.length() <= answerRange.getEnd()) {
                answerRange.setEnd(content.length());
            }
            content.setSpan(radiusBackgroundSpan, answerRange.getStart(), answerRange.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        answerList = new ArrayList<>();
        for (int i = 0; i < rangeList.size(); i++) {
            answerList.add("");
        }
        for (int i = 0; i < rangeList.size(); i++) {
            AnswerRange answerRange = rangeList.get(i);
            // The span keeps its index rather than offsets, so it stays valid after fillAnswer
            // moves the ranges.
            BlankClickableSpan blankClickableSpan = new BlankClickableSpan(i);
            content.setSpan(blankClickableSpan, answerRange.getStart(), answerRange.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(content);
    }

    private void fillAnswer(String content, int position) {
        AnswerRange oldAnswerRange = rangeList.get(position);
        ForegroundColorSpan foregroundColorSpan;
        // An empty or single-space answer restores the blank of ten underscores.
        if (TextUtils.isEmpty(content) | content.equals(" ")) {
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#323232"));
            content = "__________";
            this.content.replace(oldAnswerRange.getStart(), oldAnswerRange.getEnd(), content);
        } else {
            // The answer is padded with spaces, so "cat" takes 5 characters.
            content = " " + content + " ";
            this.content.replace(oldAnswerRange.getStart(), oldAnswerRange.getEnd(), content);
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        }
        AnswerRange newAnswerRange = new AnswerRange();
        newAnswerRange.setStart(oldAnswerRange.getStart());
        newAnswerRange.setEnd(oldAnswerRange.getStart() + content.length());
        rangeList.set(position, newAnswerRange);
        this.content.setSpan(foregroundColorSpan, newAnswerRange.getStart(), newAnswerRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.content.setSpan(new UnderlineSpan(), newAnswerRange.getStart(), newAnswerRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The stored answer has no padding or underscores; a cleared blank is stored as "".
        content = content.replace("__________", "").trim();
        answerList.set(position, content);

        tvContent.setText(this.content);

        // Only ranges after position are moved. This relies on later indices lying later in the
        // text, and it must follow the replace above.
        for (int i = 0; i < rangeList.size(); i++) {
            if (i > position) {
                AnswerRange temp1 = rangeList.get(i);
                int length = temp1.getEnd() - temp1.getStart();
                // The shift equals the change in length of the edited blank. Example: an old range
                // of 10..20 replaced by " cat " ends at 15, so distance is -5 and a later range of
                // 30..40 becomes 25..35.
                int distance = newAnswerRange.getEnd() - oldAnswerRange.getEnd();
                AnswerRange temp2 = new AnswerRange();
                temp2.setStart(temp1.getStart() + distance);
                temp2.setEnd(temp1.getStart() + distance + length);
                rangeList.set(i, temp2);
            }
        }
        CompareAnswerList(position);
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    /**
     * 进行正确答案对比
     *
     * @param position
     */
    private void CompareAnswerList(int position) {
        // -2 means ungraded, 1 an exact match and 0 a mismatch. Otherwise trueAnswerList must have
        // an entry at position, and fillblananswerInter must have been set.
        if (trueAnswerList.size() == 0) {
            fillblananswerInter.result(-2, position);
            return;
        }
        if (TextUtils.equals(trueAnswerList.get(position), answerList.get(position))) {
            fillblananswerInter.result(1, position);
        } else {
            fillblananswerInter.result(0, position);
        }
    }


    private int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 设置答题结果回调
     */
    public void setFillblananswerInter(FillblananswerInter fillblananswerInter) {
        this.fillblananswerInter = fillblananswerInter;
    }

    public interface FillblananswerInter {
        void result(int type, int position);
    }

    class BlankClickableSpan extends ClickableSpan {

        private int position;

        public BlankClickableSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View widget) {
            final View contentView = View.inflate(context, R.layout.layout_input, null);
            EditText etAnswer = contentView.findViewById(R.id.et_answer);
            Button btnFillBlank = contentView.findViewById(R.id.btn_fill_blank);
            String previousAnswer = answerList.get(position);
            if (!TextUtils.isEmpty(previousAnswer)) {
                etAnswer.setText(previousAnswer);
                etAnswer.setSelection(previousAnswer.length());
            }
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40));
            popupWindow.setFocusable(true);
            // PopupWindow needs a background to close on outside touches on older platform
            // versions.
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(tvContent, Gravity.BOTTOM, 0, 0);
            btnFillBlank.setOnClickListener(v -> {
                String answer = etAnswer.getText().toString();
                fillAnswer(answer, position);
                popupWindow.dismiss();
            });
            // The delay lets the popup attach before the keyboard is requested.
            etAnswer.postDelayed(() -> ConfigUtils.showSoftInputFromWindow(context, etAnswer), 300);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Blanks are drawn dark grey and underlined instead of in the default link colour.
            ds.setColor(Color.parseColor("#323232"));
            ds.setUnderlineText(true);
        }
    }
}
