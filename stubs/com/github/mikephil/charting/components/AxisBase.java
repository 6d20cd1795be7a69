// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// an axis: its range when one is set, what it draws and its limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private Float axisMinimum;
    private Float axisMaximum;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;

    /** The set minimum, or NaN when the chart takes it from its data. */
    public float getAxisMinimum() {
        return axisMinimum == null ? Float.NaN : axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The set maximum, or NaN when the chart takes it from its data. */
    public float getAxisMaximum() {
        return axisMaximum == null ? Float.NaN : axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
