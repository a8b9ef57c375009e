/*
 * Builds a list row holding a pie chart with styled centre text and a legend reduced to a single
 * entry. The constructor loads the typeface and builds the centre SpannableString once. getView
 * reuses or inflates the chart, restyles it, and then writes the formatter, typeface, value text
 * size and colour into the shared chartData before setting it on the chart. The legend entry's
 * label is read from the pie data set, so it depends on chartData holding a PieData.
 */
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

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

/**
 * Chart for showing statistics in pie chart
 */
public class PieChartItem extends ChartItem {

    public final Typeface typeface;
    /**
     * Built once from the constructor argument. A null centre text makes length() throw during
     * construction.
     */
    public final SpannableString centerText;
    public String text = null;

    public PieChartItem(ChartData<?> cd, Context context, String centerText) {
        super(cd);
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        text = centerText;
        this.centerText = generateCenterSpannableText(text);
    }

    @Override
    public int getChartType() {
        // Type code 2.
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

        holder.chart.getDescription().setEnabled(false);

        // The transparent ring sits between 50 and 55 percent of the radius, just outside the
        // clear hole.
        holder.chart.setHoleRadius(50f);
        holder.chart.setTransparentCircleRadius(55f);

        holder.chart.setHoleColor(Color.TRANSPARENT);
        holder.chart.setTransparentCircleColor(Color.WHITE);

        holder.chart.setCenterText(centerText);
        holder.chart.setCenterTextTypeface(typeface);
        holder.chart.setCenterTextSize(9f);
        holder.chart.setUsePercentValues(true);

        // The extra offsets are set through the base Chart type. They leave 25 px on the left and
        // right and 10 px on the top and bottom around the pie.
        com.github.mikephil.charting.charts.Chart chart = holder.chart;
        chart.setExtraLeftOffset(25.f);
        chart.setExtraTopOffset(10.f);
        chart.setExtraRightOffset(25.f);
        chart.setExtraBottomOffset(10.f);
        holder.chart.setRotationEnabled(true);

        holder.chart.setEntryLabelTypeface(typeface);
        holder.chart.setEntryLabelTextSize(10f);
        holder.chart.setEntryLabelColor(Color.BLACK);

        // This later call overrides the earlier true, so slices show their raw values, which the
        // formatter below rounds to zero decimals.
        holder.chart.setUsePercentValues(false);

        // Zero decimal places, so 12.6 is shown as "13".
        chartData.setValueFormatter(new DefaultValueFormatter(0));
        chartData.setValueTypeface(typeface);

        // Every data set must be an IDataSet, or these casts throw.
        for (Object dataSet : chartData.getDataSets()) {
            ((IDataSet) dataSet).setValueTextSize(11f);
        }

        for (Object dataSet : chartData.getDataSets()) {
            ((IDataSet) dataSet).setValueTextColor(Color.WHITE);
        }

        // chartData must be a PieData here and again for the legend entry below; otherwise the cast
        // throws.
        holder.chart.setData((PieData) chartData);

        // The legend is drawn below the chart, centred, as a vertical list.
        Legend l = holder.chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);

        ArrayList<LegendEntry> entries = new ArrayList<>();

        entries.clear();

        // A custom legend replaces the per-slice entries with one entry carrying the data set's
        // label. The entry has no form colour.
        LegendEntry fsEntry = new LegendEntry();
        fsEntry.label = ((PieData) chartData).getDataSet().getLabel();
        entries.add(fsEntry);
        l.setCustom(entries.toArray(new LegendEntry[entries.size()]));
        l.setDrawInside(false);

        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);

        l.setYOffset(10f);

        l.setWordWrapEnabled(true);

        // Slices animate on each bind, including recycled rows.
        holder.chart.animateY(900);

        return convertView;
    }

    /**
     * generates a SpannableString for the pie chart
     *
     * @return SpannableString with the center text
     */
    private SpannableString generateCenterSpannableText(String _text) {

        // Both spans cover the whole string: 1.6 times the base size (9f set in getView) in a blue
        // colour.
        int len = _text.length();

        SpannableString s = new SpannableString(_text);
        s.setSpan(new RelativeSizeSpan(1.6f), 0, len, 0);
        s.setSpan(new ForegroundColorSpan(Color.rgb(51, 181, 229)), 0, len, 0);
        return s;
    }


    /**
     * Chart view holder
     */
    public static class ViewHolder {
        /**
         * The pie chart found in the inflated layout, reused through the view tag.
         */
        public PieChart chart;
    }
}
