package com.cyvalia.common.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹：两层正弦波从左往右一直流动，波形下方填充颜色。
 * waveHeight 波高（dp），cycle 一个波长（dp），translateX 每一帧移动的距离（dp）
 */
public class WaveView extends View {

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Cached once so each frame converts dp settings without looking up display metrics.
     */
    private final float density;

    private int waveHeight = 20;
    private int cycle = 180;
    private int translateX = 3;

    /**
     * 当前的水平偏移（px）
     */
    private float offset = 0;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(Color.parseColor("#B3FFFFFF"));
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.parseColor("#4DFFFFFF"));
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
        // Each setter redraws immediately, since onDraw reschedules itself only while the view is
        // shown.
        invalidate();
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
        invalidate();
    }

    public int getTranslateX() {
        return translateX;
    }

    public void setTranslateX(int translateX) {
        this.translateX = translateX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The floor keeps the wavelength at least 1 px, so the sine division never sees zero, even
        // with cycle 0.
        float length = Math.max(1, cycle * density);
        // The amplitude is half the wave height, capped at half the view. 20 dp at density 2 is 40
        // px, which gives a 20 px amplitude in a 100 px tall view.
        float amplitude = Math.min(waveHeight * density, h) / 2f;
        // 后面一层错开半个波长、移动方向相反
        drawWave(canvas, w, h, length, amplitude, -offset + length / 2, backPaint);
        drawWave(canvas, w, h, length, amplitude, offset, frontPaint);

        // At density 3 a step of 3 dp is 9 px, so a 180 dp (540 px) wave repeats every 60 frames.
        offset += translateX * density;
        // Subtracting one wavelength leaves the drawn phase unchanged, because the sine repeats
        // every length.
        if (offset > length) {
            offset -= length;
        }
        // The frame loop runs only while shown, and onVisibilityChanged starts it again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float length, float amplitude, float shift, Paint paint) {
        path.reset();
        // 波的中线离顶部一个振幅
        float centerY = amplitude;
        // Starting at the bottom-left corner lets the closed path fill everything under the curve.
        path.moveTo(0, h);
        // The curve is sampled every 4 px. With width 10 the samples are 0, 4 and 8, and the
        // lineTo to the bottom-right corner closes the remainder.
        for (int x = 0; x <= w; x += 4) {
            float y = (float) (centerY + amplitude * Math.sin(2 * Math.PI * (x - shift) / length));
            path.lineTo(x, y);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Invalidating restarts the self-scheduling frame loop that stopped while the view was
            // hidden.
            invalidate();
        }
    }
}
