// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// the points of one line of a LineChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }
}
