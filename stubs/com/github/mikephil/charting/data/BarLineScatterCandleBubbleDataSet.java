// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.List;

public abstract class BarLineScatterCandleBubbleDataSet<T extends Entry> extends DataSet<T>
        implements IBarLineScatterCandleBubbleDataSet<T> {
    public BarLineScatterCandleBubbleDataSet(List<T> values, String label) {
        super(values, label);
    }
}
