/*
 * Draws a span inside a rounded rectangle that spans from the paint's ascent to its descent. The
 * span is widened by the radius on both sides. If the text is exactly the ten-underscore blank,
 * the rectangle is filled and the text is drawn in the same colour, so it merges into the fill.
 * Any other text gets a 2px outline with the text drawn in textColors, or in the paint's colour
 * when textColors is -1.
 */
package com.cyvalia.common.view.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

public class EvaRadiusBackgroundSpan extends ReplacementSpan {


    private int mColor;
    private int mRadius;
    private int mSize;
    /**
     * -1 is the sentinel meaning "keep the paint's current colour".
     */
    private int textColors=-1;


    public  EvaRadiusBackgroundSpan(int color, int radius) {
        mColor = color;
        mRadius = radius;
    }

    public EvaRadiusBackgroundSpan(int color,int textColors,int radius){
        this.textColors=textColors;
        this.mColor = color;
        this.mRadius = radius;
    }




    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        // The width is cached in mSize because draw sizes the rectangle from it, so getSize must
        // run before draw. For example, 100px of text with radius 10 gives 120.
        mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        if(textColors!=-1){
            color=textColors;
        }
        paint.setColor(mColor);
        paint.setAntiAlias(true);

        // This matches the placeholder that SparkFillBlankView writes for an empty answer.
        boolean equals = TextUtils.equals(text.subSequence(start, end).toString(), "__________");

        if(equals){
            paint.setStyle(Paint.Style.FILL);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
        }
        RectF rect = new RectF(x, y + paint.ascent(), mSize + x, y + paint.descent());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        // 画文字
        paint.setStyle(Paint.Style.FILL);
        if(equals){
            paint.setColor(mColor);
        }else{
        paint.setColor(color);
        }
        // The text is shifted right by mRadius to sit centred within the padded width.
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }




}
