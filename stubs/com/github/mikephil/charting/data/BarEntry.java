// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
