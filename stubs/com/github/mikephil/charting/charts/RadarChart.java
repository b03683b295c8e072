// Stand-in for com.github.mikephil.charting.charts.RadarChart (MPAndroidChart 3.1, not served by any
// registry here). Written from its caller: draws on a Canvas the web (spokes and concentric polygons,
// each with its colour, width in dp and alpha), the y axis labels, each data set as a polygon (filled
// and / or outlined) and, if asked, the values; animateXY grows the polygons in with an easing curve.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.Locale;

/**
 * Draws a radar chart on a plain View, unlike the library, where RadarChart derives from a
 * ViewGroup-based Chart: onDraw sizes the web from the padded view, scales the Y axis range to the
 * radius, then draws the web, each non-empty data set and the Y labels, with the animated phases
 * shrinking the polygons as they grow in. Unlike the library, this stub never draws the legend or
 * the description.
 */
public class RadarChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private RadarData mData;

    private float mWebLineWidth = 2.5f;
    private float mInnerWebLineWidth = 1.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private int mWebAlpha = 150;
    private boolean mRotateEnabled = true;

    private float mPhaseX = 1f;
    private float mPhaseY = 1f;

    private final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public RadarData getData() {
        return mData;
    }

    public void setData(RadarData data) {
        mData = data;
        invalidate();
    }

    public float getWebLineWidth() {
        return mWebLineWidth;
    }

    /** in dp */
    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    public float getWebLineWidthInner() {
        return mInnerWebLineWidth;
    }

    /** in dp */
    public void setWebLineWidthInner(float width) {
        mInnerWebLineWidth = width;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    public int getWebAlpha() {
        return mWebAlpha;
    }

    /** 0 to 255 */
    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    public void setRotationEnabled(boolean enabled) {
        // The flag is only stored here, while the library lets the user turn the chart by touch
        // when it is on.
        mRotateEnabled = enabled;
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easing) {
        animatePhase(durationMillisX, easing, true);
        animatePhase(durationMillisY, easing, false);
    }

    private void animatePhase(int duration, Easing.EasingFunction easing, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            float phase = (float) animation.getAnimatedValue();
            if (x) {
                mPhaseX = phase;
            } else {
                mPhaseY = phase;
            }
            invalidate();
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mData != null ? mData.getMaxEntryCount() : 0;
        if (count == 0) {
            return;
        }
        mYAxis.calculate(mData.getYMin(), mData.getYMax());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Room is kept for the X axis labels, but this stub never draws them, unlike the library,
        // which writes a label at each spoke.
        float labelSpace = mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) + dp(mXAxis.getYOffset()) : 0f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - labelSpace - dp(5);
        if (radius <= 0) {
            return;
        }
        float range = mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum();
        float factor = range > 0 ? radius / range : 0f;
        float sliceAngle = 360f / count;
        // the first spoke points up, like the chart's default rotation of 270 degrees
        float rotation = 270f;

        drawWeb(canvas, cx, cy, radius, count, sliceAngle, rotation);
        for (IRadarDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set, cx, cy, factor, sliceAngle, rotation);
            }
        }
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
            drawYLabels(canvas, cx, cy, factor, rotation);
        }
    }

    private void drawWeb(Canvas canvas, float cx, float cy, float radius, int count, float sliceAngle, float rotation) {
        mWebPaint.setStyle(Paint.Style.STROKE);
        mWebPaint.setStrokeWidth(dp(mWebLineWidth));
        mWebPaint.setColor(mWebColor);
        mWebPaint.setAlpha(mWebAlpha);
        for (int i = 0; i < count; i++) {
            PointF p = point(cx, cy, radius, sliceAngle * i + rotation);
            canvas.drawLine(cx, cy, p.x, p.y, mWebPaint);
        }
        mWebPaint.setStrokeWidth(dp(mInnerWebLineWidth));
        mWebPaint.setColor(mWebColorInner);
        mWebPaint.setAlpha(mWebAlpha);
        int rings = mYAxis.getLabelCount() - 1;
        for (int ring = 1; ring <= rings; ring++) {
            float r = radius * ring / rings;
            for (int i = 0; i < count; i++) {
                PointF p1 = point(cx, cy, r, sliceAngle * i + rotation);
                PointF p2 = point(cx, cy, r, sliceAngle * (i + 1) + rotation);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, mWebPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, IRadarDataSet set, float cx, float cy, float factor,
                             float sliceAngle, float rotation) {
        mPath.reset();
        int drawn = Math.max(1, (int) Math.ceil(set.getEntryCount() * mPhaseX));
        for (int i = 0; i < drawn && i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue() - mYAxis.getAxisMinimum();
            PointF p = point(cx, cy, Math.max(0f, value) * factor * mPhaseY, sliceAngle * i + rotation);
            if (i == 0) {
                mPath.moveTo(p.x, p.y);
            } else {
                mPath.lineTo(p.x, p.y);
            }
        }
        mPath.close();
        if (set.isDrawFilledEnabled()) {
            mDataPaint.setStyle(Paint.Style.FILL);
            mDataPaint.setColor(set.getFillColor());
            mDataPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(mPath, mDataPaint);
        }
        if (set.getLineWidth() > 0f) {
            mDataPaint.setStyle(Paint.Style.STROKE);
            mDataPaint.setStrokeWidth(dp(set.getLineWidth()));
            mDataPaint.setColor(set.getColor());
            canvas.drawPath(mPath, mDataPaint);
        }
        if (mData.isDrawValuesEnabled()) {
            mTextPaint.setColor(mData.getValueTextColor());
            mTextPaint.setTextSize(dp(mData.getValueTextSize()));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < drawn && i < set.getEntryCount(); i++) {
                float value = set.getEntryForIndex(i).getValue();
                PointF p = point(cx, cy, Math.max(0f, value - mYAxis.getAxisMinimum()) * factor * mPhaseY,
                        sliceAngle * i + rotation);
                canvas.drawText(format(value), p.x, p.y - dp(5), mTextPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, float cx, float cy, float factor, float rotation) {
        mTextPaint.setColor(mYAxis.getTextColor());
        mTextPaint.setTextSize(dp(mYAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        int labels = mYAxis.getLabelCount();
        float min = mYAxis.getAxisMinimum();
        float step = (mYAxis.getAxisMaximum() - min) / (labels - 1);
        for (int i = 0; i < labels; i++) {
            float value = min + step * i;
            PointF p = point(cx, cy, (value - min) * factor, rotation);
            canvas.drawText(format(value), p.x + dp(mYAxis.getXOffset()), p.y, mTextPaint);
        }
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    private static PointF point(float cx, float cy, float distance, float angle) {
        double radians = Math.toRadians(angle);
        return new PointF((float) (cx + distance * Math.cos(radians)), (float) (cy + distance * Math.sin(radians)));
    }
}
