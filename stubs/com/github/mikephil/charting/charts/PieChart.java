// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends PieRadarChartBase<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private float centerTextSize = 12f;
    private boolean usePercentValues;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private int entryLabelColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius of the hole, in percent of the chart radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public int getHoleColor() {
        return holeColor;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public int getTransparentCircleColor() {
        return transparentCircleColor;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    public Typeface getCenterTextTypeface() {
        return centerTextTypeface;
    }

    public void setCenterTextSize(float sizeDp) {
        this.centerTextSize = sizeDp;
    }

    public float getCenterTextSize() {
        return centerTextSize;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        this.entryLabelTypeface = typeface;
    }

    public Typeface getEntryLabelTypeface() {
        return entryLabelTypeface;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        this.entryLabelTextSize = sizeDp;
    }

    public float getEntryLabelTextSize() {
        return entryLabelTextSize;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return entryLabelColor;
    }
}
