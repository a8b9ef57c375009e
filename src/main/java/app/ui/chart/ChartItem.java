package app.ui.chart;

import android.content.Context;
import android.view.View;

import e.g.a.a.e.l_2;

/**
 * Chart item shown in a list
 */
public abstract class ChartItem {

    public l_2<?> chartData;

    public ChartItem(l_2<?> cd) {
        this.chartData = cd;
    }

    /**
     * Each subclass returns its own constant: 2 pie, 4 hour, 5 week, 6 distance.
     */
    public abstract int getChartType();

    public abstract View getView(int position, View convertView, Context c);
}
