// Stand-in for com.github.mikephil.charting.data.RadarEntry (MPAndroidChart 3.1, not served by any
// registry here): one value on one spoke.
package com.github.mikephil.charting.data;

public class RadarEntry {
    private final float value;

    public RadarEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
