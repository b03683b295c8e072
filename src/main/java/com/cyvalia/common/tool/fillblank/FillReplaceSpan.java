/*
 * Draws a blank as an underline with optional centered text in place of the characters it covers,
 * and reports taps on it. FillSpanController creates these spans with an id and a click listener.
 * The shared static Method turns touches on the TextView into a text offset, finds the span there
 * and calls its onClick. getSize fixes the width from mText before draw uses it, so after mText
 * changes the text must be laid out again, which the controller does by setting the text again.
 */
package com.cyvalia.common.tool.fillblank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cyvalia.common.R;

/**
 * Class 描述 : 填空题自定义Spannable
 */

public class FillReplaceSpan extends ReplacementSpan {
    private Context context;
    private boolean isSelect = false;
    public OnClick mOnClick;
    private OnSelect mOnSelect;
    private float lineSpacing;
    /**
     * Fixed at 10; draw compares it with id.
     */
    private int count = 10;

    public FillReplaceSpan(boolean isSelect, Context context, String text, float lineSpacing) {
        this.isSelect = isSelect;
        this.context = context;
        this.mText = text;
        this.lineSpacing = lineSpacing;
    }

    public void setmOnSelect(OnSelect o) {
        mOnSelect = o;
    }

    public int id = 0;
    private int mWidth = 0;
    public String mText;
    public Object mObject;

    /**
     * Both listeners are called only for the touch-up event; touch-down is ignored, and the
     * down flag is not passed on.
     */
    public void onClick(TextView view, Spannable buffer, boolean down, int x, int y, int line, int off) {
        if (down) {
            return;
        }
        if (mOnClick != null) {
            mOnClick.onClick(view, id, this);
        }
        if (mOnSelect != null) {
            mOnSelect.onSelect(view, buffer, id, this);
        }
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Width is mText measured with the TextView's paint, with a floor of 120 px, so an empty
        // blank still shows a 120 px underline. The FontMetricsInt is left untouched, so the line
        // height does not change.
        mWidth = (int) paint.measureText(mText, 0, mText.length());
        mWidth = mWidth < 120 ? 120 : mWidth;
        return mWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int mTextWidth = (int) paint.measureText(mText, 0, mText.length());
        // p is the left inset that centers the text: a 120 px blank holding 80 px of text gets p =
        // 20.
        int p = (mWidth - mTextWidth) / 2;
        if (isSelect) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        paint.setStrokeWidth(5f);
        // With count at 10, only id 9 draws its line half the line spacing above the bottom; every
        // other id draws it a full line spacing above.
        if (count - 1 == id) {
            canvas.drawLine(x, bottom - (lineSpacing / 2), x + mWidth, bottom - (lineSpacing / 2), paint);
        } else {
            canvas.drawLine(x, bottom - (lineSpacing), x + mWidth, bottom - (lineSpacing), paint);
        }

        if (!TextUtils.isEmpty(mText)) {
            // The color is set again here, so the text is drawn in the primary color whether or
            // not the blank is selected.
            paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            canvas.drawText(mText, 0, mText.length(), x + p, y, paint);
        }
    }

    /**
     * Shared by every TextView that uses these spans. Touch coordinates are shifted by padding and
     * scroll into layout coordinates before lookup. A down on a span is consumed without action so
     * that the matching up arrives; events that miss every span, or are neither down nor up,
     * return false without calling the superclass.
     */
    public static LinkMovementMethod Method = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-width query returns the spans at that offset; when several match, only
                // the first is used.
                FillReplaceSpan[] link = buffer.getSpans(off, off, FillReplaceSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        FillReplaceSpan style = link[0];
                        style.onClick(widget, buffer, false, x, y, line, off);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        FillReplaceSpan style = link[0];
                        style.onClick(widget, buffer, true, x, y, line, off);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    public interface OnClick {
        void onClick(TextView view, int id, FillReplaceSpan span);
    }

    public interface OnSelect {
        void onSelect(TextView view, Spannable buffer, int id, FillReplaceSpan span);
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
