// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// a chart's description, which can be turned off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
