// Stand-in for com.github.mikephil.charting.interfaces.datasets.IRadarDataSet (MPAndroidChart 3.1, not
// served by any registry here): what the radar chart reads of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet {
    int getEntryCount();

    RadarEntry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    int getFillColor();

    int getFillAlpha();

    float getLineWidth();

    boolean isDrawFilledEnabled();
}
