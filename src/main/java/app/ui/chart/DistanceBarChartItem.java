/*
 * Builds a list row holding a bar chart with one bar per distance bucket. getView inflates the bar
 * chart layout only when no recycled view is given, keeps the chart in a ViewHolder stored as the
 * view's tag, and then reapplies axis, formatter and data settings on each call. A recycled chart
 * therefore keeps a setting from an earlier item only where this code skips that setting. The
 * typeface and value formatter are set on the shared chartData object, so they stay on the data
 * after the view is gone.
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
 * Item showing distance bar chart with labels
 */
public class DistanceBarChartItem extends ChartItem {

    /**
     * Loaded once per item in the constructor and applied to both axes and to the value labels.
     */
    public Typeface typeface;

    /**
     * A count of zero or less leaves the x axis maximum untouched and lets the y axes scale
     * themselves. On a recycled row, that means the previous item's x value stays.
     */
    public int yLabelCount = -1;
    public int xLabelCount = -1;

    public DistanceBarChartItem(ChartData<?> cd, Context c, int yLabelCount, int xLabelCount) {
        super(cd);

        this.typeface = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.yLabelCount = yLabelCount;
        this.xLabelCount = xLabelCount;
    }

    @Override
    public int getChartType() {
        // Type code 6, distinct from the hour (4), week (5) and pie (2) items.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        // Inflate only when nothing can be recycled; the holder stored in the tag lets later calls
        // skip findViewById.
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
        // Together with the -0.5 minimum, a step of 1 gives each integer bar index its own slot
        // centred on it. For example, xLabelCount 7 sets the maximum to 6.5, covering indices 0 to
        // 6.
        xAxis.setGranularity(1f);
        if (xLabelCount > 0) xAxis.setAxisMaximum((xLabelCount * 1f) - 0.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelRotationAngle(-60);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast truncates toward zero, so 2.7 becomes 2, which the switch maps to "1
                // km".
                int v = (int) value;

                // Indices 0 to 5 are the bucket distances from 200 m to 10 km, 6 is the open-ended
                // last bucket and -1 labels the origin. Any other index is shown as its raw
                // number.
                switch (v) {
                    case -1:
                        return formatDistance(0);

                    case 0:
                        return formatDistance(200);
                    case 1:
                        return formatDistance(500);
                    case 2:
                        return formatDistance(1000);
                    case 3:
                        return formatDistance(2000);
                    case 4:
                        return formatDistance(3000);
                    case 5:
                        return formatDistance(10000);
                    case 6:
                        return "Max";
                    default:
                        return Integer.toString(v);
                }
            }
        });

        // Both y axes start at 0 and use whole-number steps, which suits count values.
        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(20);
        leftAxis.setAxisMinimum(0f);

        leftAxis.setGranularity(1f);

        // Reset for a count of zero or less, so the reused chart scales itself again instead of
        // keeping what the last item set.
        if (yLabelCount > 0) leftAxis.setAxisMaximum(yLabelCount);
        else leftAxis.resetAxisMaximum();

        // The right axis mirrors the left, so both scales always match.
        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(20);
        rightAxis.setAxisMinimum(0f);

        rightAxis.setGranularity(1f);
        if (yLabelCount > 0) rightAxis.setAxisMaximum(yLabelCount);
        else rightAxis.resetAxisMaximum();

        chartData.setValueTypeface(typeface);

        // Zero bars get no value label, and whole values drop the decimal: 3.0 shows "3", while
        // 2.5 shows "2.5".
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
        // Widens the x range by half a bar on each side so the outer bars are not cut off.
        holder.chart.setFitBars(true);

        // Runs on every getView call, so a recycled row animates again when it is rebound.
        holder.chart.animateY(700);

        return convertView;
    }

    /**
     * Distances of 1000 m and more are shown in km: 2000 gives "2 km" and 1500 gives "1.5 km".
     * Smaller distances keep metres with no space, for example "500m".
     */
    private String formatDistance(int distanceMeter) {
        if (distanceMeter >= 1000) {
            if ((distanceMeter % 1000) == 0){
                return distanceMeter / 1000 + " km";
            } else {
                return (distanceMeter * 1.0 / 1000) + " km";
            }
        }

        return distanceMeter + "m";
    }

    /**
     * Chart view holder
     */
    public static class ViewHolder {
        /**
         * Filled once at inflation and read back from the view tag on reuse.
         */
        public BarChart chart;
    }
}
