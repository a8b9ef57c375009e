// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleDataSet extends BarLineScatterCandleBubbleDataSet<BubbleEntry> implements IBubbleDataSet {

    public BubbleDataSet(List<BubbleEntry> values, String label) {
        super(values, label);
    }

    public void setHighlightCircleWidth(float width) {
    }

    public void setNormalizeSizeEnabled(boolean normalizeSize) {
    }
}
