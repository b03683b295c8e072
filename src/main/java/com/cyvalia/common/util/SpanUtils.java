/*
 * Builds styled text in a chain. Each append first applies the pending styles to the previous
 * segment, then starts a new one. The setters only store styles for the current segment, so they
 * must follow its append. create applies the last segment and puts the text into the TextView.
 */
package com.cyvalia.common.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 富文本拼接：append 一段文字后，紧跟的 setXxx 作用于这一段；create 时设置到 TextView
 */
public class SpanUtils {

    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    /**
     * 当前这一段的起止位置和样式
     */
    private int mStart;
    private int mEnd;
    private ClickableSpan mClickSpan;
    private int mForegroundColor;
    private boolean mHasForegroundColor;

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        applyLast();
        mStart = mBuilder.length();
        mBuilder.append(text);
        mEnd = mBuilder.length();
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        mClickSpan = clickSpan;
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        mForegroundColor = color;
        mHasForegroundColor = true;
        return this;
    }

    public SpannableStringBuilder create() {
        applyLast();
        if (mTextView != null) {
            mTextView.setText(mBuilder);
            // The whole builder is checked, so a click span on any segment turns on link movement.
            if (mBuilder.getSpans(0, mBuilder.length(), ClickableSpan.class).length > 0) {
                // 可点击的文字需要 LinkMovementMethod，且去掉点击时的背景色
                mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                mTextView.setHighlightColor(Color.TRANSPARENT);
            }
        }
        return mBuilder;
    }

    private void applyLast() {
        // Styles set before any append or on an empty segment are dropped, because mEnd equals
        // mStart. The flags are cleared either way.
        if (mEnd > mStart) {
            if (mClickSpan != null) {
                // EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting this span.
                mBuilder.setSpan(mClickSpan, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mHasForegroundColor) {
                mBuilder.setSpan(new ForegroundColorSpan(mForegroundColor), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mClickSpan = null;
        mHasForegroundColor = false;
    }
}
