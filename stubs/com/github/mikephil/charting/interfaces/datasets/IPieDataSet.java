// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
}
