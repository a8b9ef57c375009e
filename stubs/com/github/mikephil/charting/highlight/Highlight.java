// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.highlight;

/** The selected value of a chart: its x, y and the index of its data set. */
public class Highlight {
}
