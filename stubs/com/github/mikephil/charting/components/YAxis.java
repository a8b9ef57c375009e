// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public YAxis(AxisDependency position) {
    }

    /** Space above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
    }
}
