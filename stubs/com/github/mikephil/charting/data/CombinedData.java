// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

/** Line, bar and bubble data shown in one chart; its data sets are those of all three. */
public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;
    private BubbleData bubbleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        lineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        barData = data;
        notifyDataChanged();
    }

    public void setData(BubbleData data) {
        bubbleData = data;
        notifyDataChanged();
    }

    public BarData getBarData() {
        return barData;
    }

    public BubbleData getBubbleData() {
        return bubbleData;
    }

    @Override
    public void notifyDataChanged() {
        List<IBarLineScatterCandleBubbleDataSet<? extends Entry>> sets = new ArrayList<>();
        if (lineData != null) {
            sets.addAll(lineData.getDataSets());
        }
        if (barData != null) {
            sets.addAll(barData.getDataSets());
        }
        if (bubbleData != null) {
            sets.addAll(bubbleData.getDataSets());
        }
        replaceDataSets(sets);
    }
}
