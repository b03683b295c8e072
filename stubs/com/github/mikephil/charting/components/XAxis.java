// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart 3.1, not served by any
// registry here): on a radar chart, the spokes.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
