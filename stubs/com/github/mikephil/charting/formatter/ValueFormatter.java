// Stand-in for MPAndroidChart (com.github.mikephil.charting): holds what it is given, draws nothing.
package com.github.mikephil.charting.formatter;

/** Turns a value into the text shown for it. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
