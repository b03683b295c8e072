/*
 * Dims the whole view and leaves a clear circle that follows the finger. onTouchEvent stores the
 * touch point in centerX/centerY and invalidates. onDraw reads that point, or uses the view center
 * while no point is set.
 */
package com.cyvalia.common.tool.readclick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * 聚光灯：整个区域压暗，只留一个圆形亮区，亮区跟着手指移动
 */
public class SpotLightView extends View {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no touch yet. A drag past the left or top edge also gives a negative value, and the
     * next draw then snaps the circle back to the center.
     */
    private float centerX = -1;
    private float centerY = -1;

    public SpotLightView(Context context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerX < 0 || centerY < 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        // Fill and clear happen in an offscreen layer, so the CLEAR paint erases only this layer's
        // dark fill. restoreToCount then composites the holed layer onto the content beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        // 亮区半径为短边的 1/5
        canvas.drawCircle(centerX, centerY, Math.min(getWidth(), getHeight()) / 5f, clearPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                centerX = event.getX();
                centerY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
