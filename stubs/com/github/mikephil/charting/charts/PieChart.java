// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends PieRadarChartBase<PieData> {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius of the hole, in percent of the chart radius. */
    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setHoleColor(int color) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setCenterText(CharSequence text) {
    }

    public void setCenterTextTypeface(Typeface typeface) {
    }

    public void setCenterTextSize(float sizeDp) {
    }

    /**
     * Ignored here; in MPAndroidChart this makes slices show their share of the total in percent.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setEntryLabelTypeface(Typeface typeface) {
    }

    public void setEntryLabelTextSize(float sizeDp) {
    }

    public void setEntryLabelColor(int color) {
    }
}
