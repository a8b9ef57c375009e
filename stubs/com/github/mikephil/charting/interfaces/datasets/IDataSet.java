// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Declares only a few of the library's IDataSet methods; the library's interface also has y
 * bounds, visibility and highlighting.
 */
public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMax();

    List<Integer> getColors();

    void setValueFormatter(ValueFormatter formatter);

    void setValueTypeface(Typeface typeface);

    void setValueTextSize(float size);

    void setValueTextColor(int color);
}
