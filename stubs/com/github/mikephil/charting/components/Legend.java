// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// a chart's legend, which can be turned off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
