/*
 * Turns a question string with [ and ] markers into TextView text in which each bracketed part is
 * drawn as a FillReplaceSpan blank, then fills, selects, clears and reads those blanks. makeData
 * must run first: it parses the markers, builds mSpanString and mSpans, and keeps the TextView
 * that later calls redraw. Each blank's text lives in its span's mText, so every text change ends
 * with setText on the same spannable to have widths measured again. drawSpanRect and setEtXY place
 * an EditText over a blank.
 */
package com.cyvalia.common.tool.fillblank;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Class 描述 : 填空题处理工具类
 */
public class FillSpanController {
    private String mStr;
    private TextView mTv;
    private int mFontT, mFontB;
    public int mOldSpan = -1;
    public String mWidthStr;
    private SpannableString mSpanString;
    private ArrayList<FillReplaceSpan> mSpans;
    /**
     * Marker offsets in the stripped string, alternating start and end for each blank.
     */
    private ArrayList<Integer> mListIndex;
    private RectF mRf;

    public FillSpanController(Context mContext) {
        mListIndex = new ArrayList<>();
        mSpans = new ArrayList<>();
        this.context = mContext;
    }
    private Context context;

    /**
     * @param tv              textview
     * @param test            文本内容
     * @param onClick         填空响应
     */
    public void makeData(TextView tv, String test, final FillReplaceSpan.OnClick onClick) {
        if (tv == null || TextUtils.isEmpty(test)) return;
        try {
            tv.setMovementMethod(FillReplaceSpan.Method);
            mTv = tv;

            mListIndex.clear();
            mSpans.clear();
            char[] chars = test.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if ('[' == c) {
                    // Each marker already seen is removed from the final string, so the index
                    // drops by their count: in "a[bc]d", '[' at 1 maps to 1 and ']' at 4 maps to
                    // 3, so the span covers "bc" in "abcd".
                    mListIndex.add(i - mListIndex.size());
                } else if (']' == c) {
                    mListIndex.add(i - mListIndex.size());
                }
            }
            mStr = test.replace("[", "").replace("]", "");
            mSpanString = new SpannableString(mStr);
            int tempId = 0;
            for (int i = 0; i < mListIndex.size(); i += 2) {
                // Only the first blank starts selected, and every blank starts with empty text.
                // With an odd number of markers, get(i + 1) throws, and the catch absorbs it after
                // the earlier pairs have been set.
                FillReplaceSpan span = new FillReplaceSpan(i == 0, context, "", tv.getLineSpacingExtra());
                span.mOnClick = onClick;
                span.id = tempId;
                mSpans.add(span);
                mSpanString.setSpan(span, mListIndex.get(i), mListIndex.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempId++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv.setText(mSpanString);
    }


    /**
     * 通过填空ID设置填空内容
     *
     * @param txt 填空内容
     * @param id  填空ID
     */
    public void setData(String txt, int id) {
        if (mTv == null || mSpans == null || mSpans.size() == 0) return;
        if (id < 0 || id > mSpans.size() - 1) return;
        FillReplaceSpan span = mSpans.get(id);
        span.mText = txt;
        // Setting the same spannable again makes the TextView measure the span again, since its
        // width depends on mText.
        mTv.setText(mSpanString);
    }

    public void setData(int id) {
        for (int i = 0; i < mSpans.size(); i++) {
            mSpans.get(i).setSelect(mSpans.get(i).id == id);
        }
        // Selection changes only the color, not the width, so a redraw is enough.
        mTv.invalidate();
    }

    /**
     * @param txt    填空内容
     * @param object 可携带对象
     * @return 返回所填填空ID
     */
    public int setData(String txt, Object object) {
        // Returns -2 before makeData, the index of the first empty blank after filling it, or -1
        // when every blank has text.
        if (mTv == null) return -2;
        for (int i = 0; i < mSpans.size(); i++) {
            FillReplaceSpan span = mSpans.get(i);
            if (TextUtils.isEmpty(span.mText)) {
                span.mText = txt;
                span.id = i;
                span.mObject = object;
                mTv.setText(mSpanString);
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first empty blank, or -1 when all are filled.
     */
    public int isFill() {
        for (int i = 0; i < mSpans.size(); i++) {
            FillReplaceSpan span = mSpans.get(i);
            if (TextUtils.isEmpty(span.mText)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Left and right come from the span's offsets; top and bottom are the sample string's bounds
     * offset from the baseline of the span's first line, in layout coordinates. The same RectF is
     * reused, so each call overwrites the previous result.
     */
    public RectF drawSpanRect(TextView textView, FillReplaceSpan span) {
        Layout layout = textView.getLayout();
        Spannable buffer = (Spannable) textView.getText();
        int start = buffer.getSpanStart(span);
        int end = buffer.getSpanEnd(span);
        int line = layout.getLineForOffset(start);
        layout.getLineForOffset(end);
        // Font bounds are measured once, together with creating the RectF.
        if (mRf == null) {
            mRf = new RectF();
            Paint paint = textView.getPaint();
            Rect rect = new Rect();
            String str = "TgQyYjJ";
            paint.getTextBounds(str, 0, str.length(), rect);
            mFontT = rect.top;
            mFontB = rect.bottom;
        }
        mRf.left = layout.getPrimaryHorizontal(start);
        mRf.right = layout.getSecondaryHorizontal(end);
        int linetop = layout.getLineBaseline(line);
        mRf.top = mFontT + linetop;
        mRf.bottom = mFontB + linetop;
        return mRf;
    }

    public void setEtXY(TextView textView, EditText editText, RectF f) {
        // The EditText's layout params must be RelativeLayout.LayoutParams; its margins are the
        // rectangle offset by the TextView's position in its parent.
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        ll.width = (int) (f.right - f.left);
        ll.height = (int) (f.bottom - f.top);
        ll.leftMargin = (int) (textView.getLeft() + f.left);
        ll.topMargin = (int) (textView.getTop() + f.top);
        editText.setLayoutParams(ll);
        editText.setFocusable(true);
        editText.requestFocus();
    }

    /**
     * 清除所有文本对象
     */
    public void clearData() {
        for (FillReplaceSpan span : mSpans) {
            span.mText = "";
        }
        mTv.setText(mSpanString);
    }

    /**
     * 获取所有填空内容，以逗号隔开，有顺序
     *
     * @return 文本内容
     */
    public String getAllAnswer() {
        // Joins mText in blank order with commas and no trailing comma: "a", "", "c" gives "a,,c".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mSpans.size(); i++){
            FillReplaceSpan span = mSpans.get(i);
            if (i == mSpans.size() - 1) {
                builder.append(span.mText);
            } else {
                builder.append(span.mText).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * @return 所属所有对象集合，可操作
     */
    public ArrayList<FillReplaceSpan> getSpanAll() {
        // Returns the live list, so changes to it affect later calls.
        return mSpans;
    }
}
