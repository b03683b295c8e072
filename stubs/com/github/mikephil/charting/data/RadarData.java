// Stand-in for com.github.mikephil.charting.data.RadarData (MPAndroidChart 3.1, not served by any
// registry here): the data sets of a radar chart and how their values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the radar data sets and their value-text settings; unlike the library, which passes
 * setValueTextSize, setValueTextColor and setDrawValues on to each data set, this stub keeps one
 * value for the whole chart.
 */
public class RadarData {
    private final List<IRadarDataSet> dataSets;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;

    public RadarData(List<IRadarDataSet> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<IRadarDataSet>();
    }

    public List<IRadarDataSet> getDataSets() {
        return dataSets;
    }

    /** in dp */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public int getMaxEntryCount() {
        int max = 0;
        for (IRadarDataSet set : dataSets) {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (IRadarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getValue());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (IRadarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getValue());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
