package app.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.garranix.ripple.R;

import e.g.a.a.d.f_2;
import e.g.a.a.e.l_2;
import e.g.a.a.e.r;
import e.g.a.a.f.c_2;
import e.g.a.a.h.b.e_2;
import e.g.a.a.k.h_2;

import java.util.ArrayList;

/**
 * Chart for showing statistics in pie chart
 */
public class PieChartItem extends ChartItem {

    public final Typeface typeface;
    /**
     * Built once per item and reused by every getView call.
     */
    public final SpannableString centerText;
    public String text = null;

    /**
     * centerText must not be null, because building the spanned text reads its length.
     */
    public PieChartItem(l_2<?> cd, Context context, String centerText) {
        super(cd);
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        text = centerText;
        this.centerText = generateCenterSpannableText(text);
    }

    @Override
    public int getChartType() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(
                    R.layout.list_item_piechart, null);
            holder.chart = convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chart.getDescription().a = false;

        // Both radii are percentages of the chart radius, so the 55 circle shows as a 5-point ring
        // outside the 50 hole.
        holder.chart.setHoleRadius(50f);
        holder.chart.setTransparentCircleRadius(55f);

        holder.chart.setHoleColor(Color.TRANSPARENT);
        holder.chart.setTransparentCircleColor(Color.WHITE);

        holder.chart.setCenterText(centerText);
        holder.chart.setCenterTextTypeface(typeface);
        holder.chart.setCenterTextSize(9f);
        holder.chart.setUsePercentValues(true);

        e.g.a.a.c.b_2 chart = holder.chart;
        // Padding is symmetric: 25 left and right, 10 top and bottom.
        chart.setExtraLeftOffset(25.f);
        chart.setExtraTopOffset(10.f);
        chart.setExtraRightOffset(25.f);
        chart.setExtraBottomOffset(10.f);
        holder.chart.setRotationEnabled(true);

        holder.chart.setEntryLabelTypeface(typeface);
        holder.chart.setEntryLabelTextSize(10f);
        holder.chart.setEntryLabelColor(Color.BLACK);

        holder.chart.setUsePercentValues(false);

        chartData.l(new c_2(0));
        chartData.m(typeface);

        // Every data set must be an e_2, or these casts throw.
        for (Object dataSet : chartData.i) {
            ((e_2) dataSet).B(11f);
        }

        for (Object dataSet : chartData.i) {
            ((e_2) dataSet).m0(Color.WHITE);
        }

        // chartData must be an r here and again for the legend entry below; otherwise the cast
        // throws.
        holder.chart.setData((r) chartData);

        e.g.a.a.d.e_2 l = holder.chart.getLegend();
        l.j = 3;
        l.i = 2;
        l.k = 2;

        // The legend is given exactly one entry, built from the pie data.
        ArrayList<f_2> entries = new ArrayList<>();

        entries.clear();

        f_2 fsEntry = new f_2();
        fsEntry.a = ((r) chartData).n().V();
        entries.add(fsEntry);
        l.g = entries.toArray(new f_2[entries.size()]);
        l.h = true;
        l.l = false;

        l.q = 7f;
        l.r = 0f;

        l.c = h_2.d(10f);

        l.y = true;

        holder.chart.e(900);

        return convertView;
    }

    /**
     * generates a SpannableString for the pie chart
     *
     * @return SpannableString with the center text
     */
    private SpannableString generateCenterSpannableText(String _text) {

        int len = _text.length();

        SpannableString s = new SpannableString(_text);
        // Both spans run from 0 to len, so the 1.6x size and the colour apply to every character.
        s.setSpan(new RelativeSizeSpan(1.6f), 0, len, 0);
        s.setSpan(new ForegroundColorSpan(Color.rgb(51, 181, 229)), 0, len, 0);
        return s;
    }


    /**
     * Chart view holder
     */
    public static class ViewHolder {
        public PieChart chart;
    }
}
