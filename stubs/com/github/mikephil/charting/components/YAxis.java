// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.1, not served by any
// registry here): on a radar chart, the value scale from the centre out.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
