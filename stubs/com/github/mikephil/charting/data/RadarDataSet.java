// Stand-in for com.github.mikephil.charting.data.RadarDataSet (MPAndroidChart 3.1, not served by any
// registry here). Written from its caller: the entries of one radar polygon and how it is drawn
// (outline colour and width in dp, fill colour and alpha).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet implements IRadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawFilled;
    private boolean drawHighlightCircle;
    private boolean drawHighlightIndicators = true;

    public RadarDataSet(List<RadarEntry> yVals, String label) {
        this.entries = yVals != null ? yVals : new ArrayList<RadarEntry>();
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public RadarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /** in dp, 0 to 10 */
    public void setLineWidth(float lineWidth) {
        // The width is stored in dp after clamping to 0..10, whereas MPAndroidChart converts it to
        // pixels after the same clamp, so getLineWidth here returns dp.
        this.lineWidth = Math.max(0f, Math.min(lineWidth, 10f));
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public boolean isDrawHighlightCircleEnabled() {
        return drawHighlightCircle;
    }

    public void setDrawHighlightCircleEnabled(boolean enabled) {
        this.drawHighlightCircle = enabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        // Only stored here, with no getter; MPAndroidChart turns both the vertical and the
        // horizontal highlight lines on or off with this call.
        this.drawHighlightIndicators = enabled;
    }
}
