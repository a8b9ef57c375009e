// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Range, steps, labels and lines of an axis. */
public abstract class AxisBase extends ComponentBase {

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    public void resetAxisMaximum() {
    }

    public void setGranularity(float granularity) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setCenterAxisLabels(boolean enabled) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
