// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleDataSet extends BarLineScatterCandleBubbleDataSet<BubbleEntry> implements IBubbleDataSet {
    private float highlightCircleWidth = 2.5f;
    private boolean normalizeSize = true;

    public BubbleDataSet(List<BubbleEntry> values, String label) {
        super(values, label);
    }

    public void setHighlightCircleWidth(float width) {
        this.highlightCircleWidth = width;
    }

    public float getHighlightCircleWidth() {
        return highlightCircleWidth;
    }

    public void setNormalizeSizeEnabled(boolean normalizeSize) {
        this.normalizeSize = normalizeSize;
    }

    public boolean isNormalizeSizeEnabled() {
        return normalizeSize;
    }
}
