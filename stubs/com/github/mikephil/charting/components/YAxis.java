// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// a chart's left or right y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
