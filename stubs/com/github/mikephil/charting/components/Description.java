// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart 3.1, not served by any
// registry here): the description text of a chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
