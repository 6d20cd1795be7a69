package chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.addiction.Spending;

/**
 * Fills the statistics line chart with one point per usage event: the money spent (type 501) or
 * the minutes spent (type 502), in time order. The empty view stands in for the chart while there
 * is nothing to draw.
 */
public class ChartPresenter {
    private final Context context;
    private final LineChart chart;
    private final int color;
    private final int type;
    private View emptyView;

    public ChartPresenter(Context context, LineChart chart, int color, int type) {
        this.context = context;
        this.chart = chart;
        this.color = color;
        this.type = type;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void updateData(List<Spending> data) {
        boolean empty = data == null || data.isEmpty();
        chart.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (emptyView != null) emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            chart.clear();
            return;
        }
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Spending item = data.get(i);
            float value = type == 501 ? (float) item.getMoneySpent()
                    : (float) TimeUnit.MILLISECONDS.toMinutes(item.getTimeSpent());
            entries.add(new Entry(i, value));
        }
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setColor(color);
        dataSet.setDrawValues(false);
        chart.setData(new LineData(dataSet));
        chart.invalidate();
    }
}
