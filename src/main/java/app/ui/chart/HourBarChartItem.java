/*
 * Builds a list row holding a bar chart that splits the day into blocks of hourStep hours, one bar
 * per block. Like the other chart items, getView reuses the recycled chart from the view tag or
 * inflates a new one, then reapplies axis ranges, label formatters and data. The y maximum is
 * always set from labelCount, so a recycled chart never keeps the previous item's scale. The
 * typeface and value formatter are written onto the shared chartData.
 */
package app.ui.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.garranix.ripple.R;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Item showing Hour bar chart with labels
 */
public class HourBarChartItem extends ChartItem {

    public Typeface typeface;

    public int labelCount = 5;

    /**
     * Must divide 24 for every hour to fall in a slot. It must not be 0, because the axis range
     * divides 24 by it.
     */
    public int hourStep = 3;

    public HourBarChartItem(ChartData<?> cd, Context c, int labelCount, int hourStep) {
        super(cd);

        this.typeface = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.labelCount = labelCount;
        this.hourStep = hourStep;
    }

    @Override
    public int getChartType() {
        // Type code 4.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(
                    R.layout.list_item_barchart, null);
            holder.chart = convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chart.getDescription().setEnabled(false);
        holder.chart.setDrawGridBackground(false);
        holder.chart.setDrawBarShadow(false);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);

        // Set bottom values
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setGranularity(1f);
        // Integer division gives the slot count. With hourStep 3 there are 8 slots and the maximum
        // is 7.5. With hourStep 5 there are only 4 slots, so the last 4 hours have no slot.
        xAxis.setAxisMaximum(((24 / hourStep) * 1f) - 0.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelRotationAngle(-60);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels each block by its end hour. The cast applies to value + 1 before
                // multiplying. With hourStep 3, index 0 gives 3 ("3am"), index 4 gives 15 ("3pm")
                // and index 7 gives 24 % 24 = 0 ("12am").
                int v = ((int) (value + 1) * hourStep) % 24;
                if (v == 0)
                    return "12am";
                else if (v < 12)
                    return v + "am";
                else if (v == 12)
                    return "12pm";
                else if (v > 12)
                    return (v % 12) + "pm";
                else return Integer.toString(v);
            }
        });

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(20);
        leftAxis.setAxisMinimum(0f);

        leftAxis.setGranularity(1f);

        // A fixed ceiling, unlike the distance chart, which lets the axis scale itself when its
        // count is not positive.
        leftAxis.setAxisMaximum(labelCount);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(20);
        rightAxis.setAxisMinimum(0f);

        rightAxis.setGranularity(1f);

        rightAxis.setAxisMaximum(labelCount);

        chartData.setValueTypeface(typeface);

        // Hides zero-value labels and prints whole values without a decimal, as in the other bar
        // charts.
        chartData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0) return "";
                else if ((int) value == value) return Integer.toString((int) value);
                else return Float.toString(value);
            }
        });

        // chartData must be a BarData instance, or this cast throws.
        holder.chart.setData((BarData) chartData);
        // Adds half a bar of padding on each side so the first and last bars are drawn fully.
        holder.chart.setFitBars(true);

        holder.chart.animateY(700);

        return convertView;
    }

    /**
     * Chart view holder
     */
    public static class ViewHolder {
        /**
         * The bar chart found in the inflated layout, kept for reuse.
         */
        public BarChart chart;
    }
}
