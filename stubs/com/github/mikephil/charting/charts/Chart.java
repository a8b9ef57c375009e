// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** A chart view: keeps its data, axis, legend and description; it draws nothing. */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The listener is dropped here, so selection callbacks never fire; MPAndroidChart keeps it and
     * calls it when a value is tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    /** Starts the y animation; with nothing drawn, only its length is kept. */
    public void animateY(int durationMillis) {
    }

    /**
     * Extra offsets are ignored here; MPAndroidChart adds them around the drawing area.
     */
    public void setExtraLeftOffset(float offset) {
    }

    public void setExtraTopOffset(float offset) {
    }

    public void setExtraRightOffset(float offset) {
    }

    public void setExtraBottomOffset(float offset) {
    }
}
