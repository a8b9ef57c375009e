/*
 * Builds a list row holding a bar chart with one bar per weekday, Monday to Sunday. getView takes
 * the chart from the recycled view's holder tag, or inflates one, and then reapplies the x range,
 * day labels, fixed y ceiling and data on each call. Unlike the distance and hour charts, it
 * leaves x labels uncentred and unrotated, because the short day names fit. The value formatter
 * and typeface are set on the shared chartData.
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
 * Item showing Weeks bar chart with labels
 */
public class WeekBarChartItem extends ChartItem {

    public Typeface typeface;

    /**
     * Used as the fixed maximum of both y axes, so bars above it are outside the visible range.
     */
    public int labelCount = 5;

    public WeekBarChartItem(ChartData<?> cd, Context c, int labelCount) {
        super(cd);

        this.typeface = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.labelCount = labelCount;
    }

    @Override
    public int getChartType() {
        // Type code 5.
        return 5;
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
        // The range -0.5 to 6.5 with a step of 1 gives exactly seven slots, for indices 0 to 6.
        xAxis.setAxisMaximum(6.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The truncating cast maps 3.4 to 3, which is "Thu". Index -1 is left blank, and
                // indices outside -1 to 6 show as numbers.
                int v = (int) value;
                switch (v) {
                    case -1:
                        return "";
                    case 0:
                        return "Mon";
                    case 1:
                        return "Tue";
                    case 2:
                        return "Wed";
                    case 3:
                        return "Thu";
                    case 4:
                        return "Fri";
                    case 5:
                        return "Sat";
                    case 6:
                        return "Sun";
                    default:
                        return Integer.toString(v);
                }
            }
        });

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(20);
        leftAxis.setAxisMinimum(0f);

        leftAxis.setGranularity(1f);

        // A fixed ceiling, so a recycled chart never keeps another item's scale.
        leftAxis.setAxisMaximum(labelCount);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(20);
        rightAxis.setAxisMinimum(0f);

        rightAxis.setGranularity(1f);

        rightAxis.setAxisMaximum(labelCount);

        chartData.setValueTypeface(typeface);

        // Zero counts are unlabelled, and whole counts print without ".0".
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
        // Pads half a bar on each side so Monday and Sunday bars are not clipped.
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
