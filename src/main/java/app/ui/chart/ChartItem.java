/*
 * Base for chart rows in a list: each item holds its chart data, builds its own view from a
 * recycled row, and reports an integer chart type.
 */
package app.ui.chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * Chart item shown in a list
 */
public abstract class ChartItem {

    public ChartData<?> chartData;

    public ChartItem(ChartData<?> cd) {
        this.chartData = cd;
    }

    public abstract int getChartType();

    public abstract View getView(int position, View convertView, Context c);
}
