/*
 * Draws a span's text in a fixed colour and then a filled bar underneath it. The bar starts
 * underlineGap pixels below the baseline, is underlineThickness tall and is as wide as the
 * measured text. The paint's colour and style are restored afterwards, so later runs on the same
 * line keep their own look.
 */
package com.cyvalia.common.view.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class CustomUnderlineSpan extends ReplacementSpan {

    private final int textColor;
    private final int underlineColor;
    private final float underlineThickness;
    private final float underlineGap;

    public CustomUnderlineSpan(int textColor, int underlineColor, float underlineThickness, float underlineGap) {
        this.textColor = textColor;
        this.underlineColor = underlineColor;
        this.underlineThickness = underlineThickness;
        this.underlineGap = underlineGap;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // The width is only the measured text, so the underline adds no horizontal space, and fm
        // is left untouched.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the line, so its colour and style are saved here
        // and put back at the end.
        Paint.Style previousStyle = paint.getStyle();
        int previousColor = paint.getColor();

        // Draw text
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);

        // Draw the underline
        paint.getFontMetrics();
        // The bar is placed relative to the baseline y; for example y=50, gap 4, thickness 2 gives
        // a rect from 54 to 56.
        float underlineStart = y + underlineGap;
        paint.setColor(underlineColor);
        paint.setStyle(Paint.Style.FILL);
        float underlineWidth = paint.measureText(text, start, end);
        canvas.drawRect(x, underlineStart, x + underlineWidth, underlineStart + underlineThickness, paint);

        paint.setColor(previousColor);
        paint.setStyle(previousStyle);
    }
}
