/*
 * Draws one of three texts depending on a state: a loading message, a failure message, or lyric
 * text with a highlighted segment. Callers set the lyric with setText, which picks the success or
 * fail state. They then call updateSpanPosition to recolor and resize a range; each call stores
 * the range start as the current offset and requests a redraw. onDraw dispatches on the state. The
 * success path loads a typeface from assets, lays out the spanned text into an offscreen bitmap,
 * and draws that bitmap shifted vertically by an estimated text height.
 */
package com.cyvalia.common.view.lrc;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cyvalia.common.view.paintduck.DimenUtils;

public class LrcView extends View {
    /**
     * State codes checked by onDraw. The view starts in STATE_SUCCESS, so before any setText the
     * success branch creates its bitmap and then returns without drawing text.
     */
    private static final int STATE_FAIL = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    /**
     * Fallback sizes in pixels, used by measureSpecHandler for AT_MOST and UNSPECIFIED specs.
     */
    private static final int DEFAULT_WIDTH = (int) 800F;
    private static final int DEFAULT_HEIGHT = (int) 300F;
    /**
     * Shared by all three states; its text size and color are the style for text outside the
     * highlighted range.
     */
    private TextPaint mPaint;
    private int mCurrentState = STATE_SUCCESS;
    private SpannableStringBuilder mLrcText;
    private CharSequence mLoadingText;
    private CharSequence mFailedText;

    /**
     * Highlight color; mColorSpan caches a span built from it and is rebuilt lazily after
     * setCurrentColor nulls it.
     */
    private int mCurrentColor = Color.RED;
    private ForegroundColorSpan mColorSpan;

    /**
     * Highlight size in pixels; mSizeSpan caches it the same way mColorSpan caches the color.
     */
    private int mCurrentSize = 23;
    private AbsoluteSizeSpan mSizeSpan;
    /**
     * Reapplied to mPaint on every success draw; setDefaultColor keeps it equal to the paint
     * color.
     */
    private int color = Color.BLACK;
    private Bitmap srcBitmap;
    private Canvas srcCanvas;
    private AssetManager mgr;

    public LrcView(Context context) {
        super(context);
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Character offset of the highlight start, reset to 0 by setText and mapped to a line by
     * getLineForOffset in the success draw.
     */
    private int mCurrentOffset;

    /**
     * 用来刷新字体大小和颜色
     *
     * @param start  起始位置
     * @param end    控制字体变大的结束位置
     * @param length 控制字体颜色的结束位置
     */
    public void updateSpanPosition(int start, int end, int length) {
        // Does nothing until setText has stored non-empty text.
        if (mLrcText != null) {
            // Clearing first means only the latest range ever carries spans.
            mLrcText.clearSpans();
            // Spans are applied only when start is non-negative and end is at least length;
            // otherwise the text stays plain, but the offset is still updated.
            if (start >= 0 && end >= length) {
                if (length > start) {
                    if (mColorSpan == null) {
                        mColorSpan = new ForegroundColorSpan(mCurrentColor);
                    }
                    // The color range end is clamped to the text length, e.g. 10 characters, start
                    // 2, length 15 gives color over 2..10.
                    if (mLrcText.length() < length) {
                        mLrcText.setSpan(mColorSpan, start, mLrcText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        mLrcText.setSpan(mColorSpan, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                if (end > start) {
                    if (mSizeSpan == null) {
                        mSizeSpan = new AbsoluteSizeSpan(mCurrentSize, false);
                    }
                    // The size range is clamped the same way, e.g. end 12 on 10 characters gives
                    // 2..10.
                    mLrcText.setSpan(mSizeSpan, start, Math.min(end, mLrcText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            mCurrentOffset = start;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureSpecHandler(widthMeasureSpec, DEFAULT_WIDTH),
                measureSpecHandler(heightMeasureSpec, DEFAULT_HEIGHT));
    }

    /**
     * EXACTLY uses the spec size; AT_MOST caps the default, e.g. default 800 with 600 available
     * gives 600; anything else gives the default.
     */
    private int measureSpecHandler(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultSize, size);
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        if (mCurrentState == STATE_FAIL) {
            drawTextOfLoadFailed(canvas);
        } else if (mCurrentState == STATE_LOADING) {
            drawTextOfLoading(canvas);
        } else if (mCurrentState == STATE_SUCCESS) {
            drawTextOfLoadSuccessed(canvas);
        }
    }

    /**
     * draw text of loading to canvas
     *
     * @param canvas Canvas
     */
    private void drawTextOfLoading(Canvas canvas) {
        if (TextUtils.isEmpty(mLoadingText)) {
            return;
        }
        // Wraps at the width inside horizontal padding, centered, with a 1.5 line-spacing
        // multiplier; the translate centers the block, e.g. view height 300 and layout height 90
        // puts its top at 105.
        StaticLayout staticLayout = new StaticLayout(mLoadingText, 0, mLoadingText.length(),
                mPaint, getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0F, true);
        canvas.save();
        canvas.translate(getPaddingLeft(), (getHeight() / 2) - (staticLayout.getHeight() / 2));
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * draw text of failed to canvas
     *
     * @param canvas Canvas
     */
    private void drawTextOfLoadFailed(Canvas canvas) {
        if (TextUtils.isEmpty(mFailedText)) {
            return;
        }

        // Laid out and centered exactly as the loading text.
        StaticLayout staticLayout = new StaticLayout(mFailedText, 0, mFailedText.length(),
                mPaint, getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0F, true);
        canvas.save();
        canvas.translate(getPaddingLeft(), (getHeight() / 2) - (staticLayout.getHeight() / 2));
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * draw text of success to canvas
     *
     * @param canvas Canvas
     */
    private void drawTextOfLoadSuccessed(Canvas canvas) {
        // The bitmap is allocated before the empty check, so it is built even with no text;
        // Bitmap.createBitmap throws if the measured width or height is zero.
        srcBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        srcCanvas = new Canvas(srcBitmap);

        if (TextUtils.isEmpty(mLrcText)) {
            return;
        }
        mPaint.setColor(color);
        //设置 mPaint 填充
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mgr = getContext().getAssets();
        // Loaded on every success draw and left set on mPaint, so later loading or failed draws
        // also use this typeface.
        typeface = Typeface.createFromAsset(mgr, "fonts/lyrcstyle.ttf");//字体
        mPaint.setTypeface(typeface);//设置字体

        // Unlike the other states, the layout spans the full bitmap width with no padding and a
        // line-spacing multiplier of 1.
        StaticLayout staticLayout = new StaticLayout(mLrcText, mPaint, srcCanvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0.0F, false);
        // In font metrics, ascent is negative and descent positive, so descent minus ascent gives
        // a line's height.
        int stacicTopPadding =  mPaint.getFontMetricsInt().leading;
        int textHeight=mPaint.getFontMetricsInt().ascent;
        int firstLineFontAsncent = mPaint.getFontMetricsInt().descent;
        //总行数
        int textTotalLines = staticLayout.getLineCount();
        //当前行
        int mCurrentDisplayLine = staticLayout.getLineForOffset(mCurrentOffset);
        //当前行的距离顶部的位置
        int mCurrentTopToParent = staticLayout.getLineTop(mCurrentDisplayLine);
        srcCanvas.save();
        // Estimated block height is lines × (descent − ascent − leading), e.g. 3 lines, ascent
        // −20, descent 5, leading 0 gives 75.
        int totalHeight = textTotalLines * (firstLineFontAsncent -textHeight - stacicTopPadding); // 总高度
        staticLayout.draw(srcCanvas);
        // The top is half the measured height minus half the estimate, using integer division: a
        // height of 300 with an estimate of 75 gives 150 − 37 = 113.
        canvas.drawBitmap(srcBitmap, 0, (getMeasuredHeight() / 2)-totalHeight/2, null);
        canvas.save();
        canvas.restore();
    }

    /**
     * set text
     *
     * @param lrc the text you want to display
     */
    public void setText(String lrc) {
        // Null or empty input switches to the fail state, so the failure text is shown instead.
        if (TextUtils.isEmpty(lrc)) {
            mLrcText = null;
            mCurrentState = STATE_FAIL;
        } else {
            mLrcText = new SpannableStringBuilder(lrc);
            mCurrentState = STATE_SUCCESS;
        }
        mCurrentOffset = 0;
        postInvalidate();
    }

    /**
     * get text
     */
    public String getText() {
        return mLrcText == null ? null : mLrcText.toString();
    }

    private Typeface typeface;

    public CharSequence getLoadingText() {
        return mLoadingText;
    }

    /**
     * set text of loading
     *
     * @param loadingText the text of loading
     */
    public void setLoadingText(CharSequence loadingText) {
        mLoadingText = loadingText;
        postInvalidate();
    }

    public CharSequence getFailedText() {
        return mFailedText;
    }

    /**
     * set text of failed
     *
     * @param failedText the text you want to display
     */
    public void setFailedText(CharSequence failedText) {
        this.mFailedText = failedText;
        postInvalidate();
    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * set text color of current line
     *
     * @param currentColor int text color
     */
    public void setCurrentColor(int currentColor) {
        // Nulling the span makes the next updateSpanPosition build one with the new color; the
        // current highlight keeps the old color until then.
        mCurrentColor = currentColor;
        mColorSpan = null;
        postInvalidate();
    }

    public int getCurrentSize() {
        return mCurrentSize;
    }

    /**
     * set text size of current line
     *
     * @param currentSize int text size
     * @param sp          true:is sp size;other is pixel
     */
    public void setCurrentSize(int currentSize, boolean sp) {
        if (sp) {
            // Converts sp to pixels with the display metrics, truncating to int.
            mCurrentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, currentSize,
                    getResources().getDisplayMetrics());
        } else {
            mCurrentSize = currentSize;
        }
        // Forces the next updateSpanPosition to build a span with the new size.
        mSizeSpan = null;
        postInvalidate();
    }

    public float getDefaultSize() {
        return mPaint.getTextSize();
    }

    /**
     * set text size of default (no include current line)
     *
     * @param defaultSize int text size
     * @param dp          true:is dp size;other is pixel
     */
    public void setDefaultSize(int defaultSize, boolean dp) {
        if (dp) {
            // The dp branch goes through DimenUtils.dp2pxInt; the other passes the value to the
            // paint as pixels.
            mPaint.setTextSize(DimenUtils.dp2pxInt(defaultSize));
        } else {
            mPaint.setTextSize(defaultSize);
        }
        postInvalidate();
    }

    public int getDefaultColor() {
        return mPaint.getColor();
    }

    /**
     * set text color of default (no include current line)
     *
     * @param defaultColor int text color
     */
    public void setDefaultColor(int defaultColor) {
        mPaint.setColor(defaultColor);
        // Kept in sync because drawTextOfLoadSuccessed resets the paint color from this field.
        this.color = defaultColor;
        postInvalidate();
    }
}
