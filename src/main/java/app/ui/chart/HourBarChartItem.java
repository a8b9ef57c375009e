package app.ui.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.garranix.ripple.R;

import e.g.a.a.d.h_2;
import e.g.a.a.e.l_2;
import e.g.a.a.f.d_2;

/**
 * Item showing Hour bar chart with labels
 */
public class HourBarChartItem extends ChartItem {

    public Typeface typeface;

    public int labelCount = 5;

    public int hourStep = 3;

    /**
     * hourStep must be nonzero, since 24 / hourStep throws ArithmeticException on zero. Integer
     * division drops any remainder, so a step of 5 gives only 4 buckets.
     */
    public HourBarChartItem(l_2<?> cd, Context c, int labelCount, int hourStep) {
        super(cd);

        this.typeface = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.labelCount = labelCount;
        this.hourStep = hourStep;
    }

    @Override
    public int getChartType() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        // Recycled rows keep their holder in the tag. Everything below is reapplied because the
        // reused chart still holds the previous item's settings.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(
                    R.layout.list_item_barchart, null);
            holder.chart = convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chart.getDescription().a = false;
        holder.chart.setDrawGridBackground(false);
        holder.chart.setDrawBarShadow(false);

        h_2 xAxis = holder.chart.getXAxis();
        xAxis.L = 2;
        xAxis.d = typeface;

        // Set bottom values
        xAxis.g(-0.5f);
        xAxis.h(1f);
        // Example: with hourStep 3 there are 24 / 3 = 8 buckets, and the argument is 8 - 0.5 =
        // 7.5.
        xAxis.f(((24 / hourStep) * 1f) - 0.5f);
        xAxis.u = (true);
        xAxis.t = (false);
        xAxis.w = (true);
        xAxis.K = (-60);

        xAxis.g = (new d_2() {
            @Override
            public String b(float value) {
                // Index i is labelled hour (i + 1) * hourStep mod 24, and the cast truncates
                // before the multiply. With step 3, index 0 reads 3am and index 7 reads 12am.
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
        leftAxis.d = typeface;
        leftAxis.i(5, false);
        leftAxis.M = 20;
        leftAxis.g(0f);

        leftAxis.h(1f);

        leftAxis.f(labelCount);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.d = typeface;
        rightAxis.i(5, false);
        rightAxis.M = 20;
        rightAxis.g(0f);

        rightAxis.h(1f);

        rightAxis.f(labelCount);

        chartData.m(typeface);

        chartData.l(new d_2() {
            @Override
            public String b(float value) {
                // Zero values get no label. Whole values drop the decimal, so 4.0 prints 4 while
                // 2.5 stays 2.5.
                if (value == 0) return "";
                else if ((int) value == value) return Integer.toString((int) value);
                else return Float.toString(value);
            }
        });

        // chartData must be an e.g.a.a.e.a instance, or this cast throws.
        holder.chart.setData((e.g.a.a.e.a) chartData);
        holder.chart.setFitBars(true);

        holder.chart.e(700);

        return convertView;
    }

    /**
     * Chart view holder
     */
    public static class ViewHolder {
        public BarChart chart;
    }
}
