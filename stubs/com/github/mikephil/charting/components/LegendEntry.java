// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;

    public LegendEntry() {
    }
}
