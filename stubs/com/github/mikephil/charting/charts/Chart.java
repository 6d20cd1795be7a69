// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served:
// a plain chart view that holds its data, axes and highlight and reports them; nothing is
// drawn. A tap, when touch and highlight per tap are on, highlights the value closest to the
// tapped x (the x range is the x axis's, else the data's with half a slot on each side).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private T data;
    private Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    /** Holds the new data; an earlier highlight is dropped. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** Without a renderer there is no empty-chart text to show. */
    public void setNoDataText(String text) {
    }

    /** Without a renderer there are no offsets to apply. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** The highlighted value, or null when none is. */
    public Highlight[] getHighlighted() {
        return highlighted == null ? null : new Highlight[] {highlighted};
    }

    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(x, dataSetIndex, true);
    }

    /**
     * Highlights the entry closest to x in the data set, or nothing when there is none, and tells
     * the listener when asked to.
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        Highlight high = new Highlight(x, Float.NaN, dataSetIndex);
        Entry entry = data == null ? null : data.getEntryForHighlight(high);
        highlighted = entry == null ? null : high;
        invalidate();
        if (!callListener || selectionListener == null) return;
        if (entry == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(entry, high);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTapEnabled) {
            float min = xAxis.getAxisMinimum();
            float max = xAxis.getAxisMaximum();
            if (Float.isNaN(min) || Float.isNaN(max)) {
                float dataMin = Float.MAX_VALUE;
                float dataMax = -Float.MAX_VALUE;
                for (DataSet<? extends Entry> set : data.getDataSets()) {
                    for (Entry entry : set.getValues()) {
                        dataMin = Math.min(dataMin, entry.getX());
                        dataMax = Math.max(dataMax, entry.getX());
                    }
                }
                if (Float.isNaN(min)) min = dataMin - 0.5f;
                if (Float.isNaN(max)) max = dataMax + 0.5f;
            }
            highlightValue(min + event.getX() / getWidth() * (max - min), 0, true);
            performClick();
        }
        return true;
    }
}
