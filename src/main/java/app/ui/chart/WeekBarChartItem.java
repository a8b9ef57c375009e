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
 * Item showing Weeks bar chart with labels
 */
public class WeekBarChartItem extends ChartItem {

    public Typeface typeface;

    public int labelCount = 5;

    /**
     * labelCount is applied unchanged to both y axes on every getView call.
     */
    public WeekBarChartItem(l_2<?> cd, Context c, int labelCount) {
        super(cd);

        this.typeface = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.labelCount = labelCount;
    }

    @Override
    public int getChartType() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        // Recycled rows keep their holder in the tag. Everything below is reapplied because the
        // reused chart keeps the previous item's settings.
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
        // 6.5 is the last day index 6 plus one half, mirroring the -0.5 passed above.
        xAxis.f(6.5f);
        xAxis.u = (true);
        xAxis.t = (false);

        xAxis.g = (new d_2() {
            @Override
            public String b(float value) {
                // Indices 0 to 6 are Monday to Sunday. Truncation makes -0.5 read Mon, only -1.0
                // to -1.99 gives a blank, and other indices print as numbers.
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
                // Zero is blank and whole values drop the decimal, so 3.0 prints 3.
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
