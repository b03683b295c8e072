/*
 * Draws its text rotated about the view's centre by an angle derived from a skew amount in dp and
 * the view's height. setSkewAmount converts dp to pixels and recomputes the angle, onSizeChanged
 * recomputes it when the height changes, and onDraw applies the stored angle.
 */
package com.cyvalia.common.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SkewedTextView extends AppCompatTextView {
    private Matrix matrix;
    private float skewAmount=0;
    private float rotationAngle=0;

    public SkewedTextView(Context context) {
        super(context);
        init();
    }

    public SkewedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkewedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        matrix = new Matrix();
        setSkewAmount(0);
    }

    public void setSkewAmount(float skewAmountInDP) {
        this.skewAmount = skewAmountInDP * getContext().getResources().getDisplayMetrics().density;
        calculateRotationAngle();
        invalidate(); // 更新视图
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateRotationAngle();
    }

    private void calculateRotationAngle() {

        // Before layout the height is 0, so the last angle (initially 0) is kept until
        // onSizeChanged recomputes it.
        if (getHeight() <= 0) {
            return;
        }
        // A skew of 10 px over a height of 10 px gives atan2(10, 10) = 45 degrees.
        rotationAngle = (float) Math.toDegrees(Math.atan2(skewAmount, getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // 使用calculateRotationAngle()计算好的角度来旋转

        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        // Negating the angle turns the text counterclockwise, and the translations around it pivot
        // the turn on the view's centre.
        canvas.rotate(-rotationAngle);
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);

        // 调用父类的onDraw()来绘制文字
        super.onDraw(canvas);
        // Restoring keeps the rotation from affecting anything drawn later on this canvas.
        canvas.restore();
    }
}
