// Part of the stand-in for MPAndroidChart 3.1 (not served by any registry here): an axis with its range,
// label count and whether its labels are drawn.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected int mLabelCount = 6;
    protected boolean mDrawLabels = true;
    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    protected float mAxisMinimum;
    protected float mAxisMaximum;

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(count, 25));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** Range from the data unless set by hand. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) {
            mAxisMinimum = Math.min(0f, dataMin);
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax > mAxisMinimum ? dataMax : mAxisMinimum + 1f;
        }
    }
}
