// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// told when a value is highlighted, by a tap or by Chart.highlightValue.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
