/*
 * Draws a percentage ring: a faint base circle and a full-opacity arc, both in ringColor, with
 * optional centred percentage text. The radius follows the shorter side of the view, while ring
 * width (4 dp) and text size (12 dp) are fixed in the constructor and no XML attributes are read.
 * The setters clamp or store a value and call invalidate.
 */
package com.cyvalia.common.view.spark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 星火课程入口的学习进度圆环：浅色底环 + 彩色进度弧，设置了文字颜色时中间显示百分比
 */
public class SparkEnterRoundPro extends View {

    private static final long MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringColor = Color.parseColor("#fe672c");
    /**
     * 百分比文字的颜色，没有设置时（透明）不画文字，由外面的TextView显示
     */
    private int textColor = Color.TRANSPARENT;
    private float ringWidth;
    private float textSize;
    private long progress = 0;

    public SparkEnterRoundPro(Context context) {
        this(context, null);
    }

    public SparkEnterRoundPro(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SparkEnterRoundPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringWidth = 4 * density;
        // Uses density rather than scaledDensity, so the text ignores the user's font scale.
        textSize = 12 * density;
    }

    public int getRingColor() {
        return ringColor;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * @param progress 百分比 0~100
     */
    public void setProgress(long progress) {
        if (progress < 0) progress = 0;
        if (progress > MAX) progress = MAX;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringWidth / 2;

        //底环用进度颜色的浅色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        // setAlpha comes after setColor because setColor replaces the alpha; 0x33 is about 20%
        // opacity.
        paint.setAlpha(0x33);
        canvas.drawCircle(cx, cy, radius, paint);

        //进度弧
        paint.setAlpha(0xFF);
        paint.setColor(ringColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (progress > 0) {
            // Progress 75 sweeps 360 * 75 / 100 = 270 degrees from twelve o'clock.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        }

        //百分比文字
        if (textColor == Color.TRANSPARENT) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the box from ascent to descent on cy: with ascent -30 and descent 8 the baseline
        // sits at cy + 11.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
