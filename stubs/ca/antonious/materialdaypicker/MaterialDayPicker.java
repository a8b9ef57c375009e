// Stand-in for MaterialDayPicker (ca.antonious.materialdaypicker), written from the project's callers.
package ca.antonious.materialdaypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row of seven day toggles, Sunday first. Tapping a day toggles it and tells the day-pressed
 * and selection-changed listeners; setting the selection tells the selection-changed listeners.
 */
public class MaterialDayPicker extends LinearLayout {

    public enum Weekday {
        SUNDAY("S"), MONDAY("M"), TUESDAY("T"), WEDNESDAY("W"), THURSDAY("T"), FRIDAY("F"), SATURDAY("S");

        public static final Companion Companion = new Companion();

        private final String initial;

        Weekday(String initial) {
            this.initial = initial;
        }

        /** Looks a day up by its index, Sunday being 0. */
        public static final class Companion {
            private Companion() {
            }

            public Weekday get(int index) {
                return Weekday.values()[index];
            }
        }
    }

    public interface DayPressedListener {
        void onDayPressed(Weekday weekday, boolean isSelected);
    }

    public interface DaySelectionChangedListener {
        void onDaySelectionChanged(List<Weekday> selectedDays);
    }

    private final ToggleButton[] dayViews = new ToggleButton[7];
    private Function1<? super Weekday, Unit> dayPressedFunction;
    private Function1<? super List<? extends Weekday>, Unit> daySelectionChangedFunction;

    public MaterialDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final Weekday day : Weekday.values()) {
            ToggleButton dayView = new ToggleButton(context);
            dayView.setText(day.initial);
            dayView.setTextOn(day.initial);
            dayView.setTextOff(day.initial);
            dayView.setContentDescription(day.name());
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayPressed(day);
                }
            });
            dayViews[day.ordinal()] = dayView;
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public List<Weekday> getSelectedDays() {
        List<Weekday> selected = new ArrayList<>();
        for (Weekday day : Weekday.values()) {
            if (dayViews[day.ordinal()].isChecked()) {
                selected.add(day);
            }
        }
        return selected;
    }

    public void setSelectedDays(List<Weekday> days) {
        for (Weekday day : Weekday.values()) {
            dayViews[day.ordinal()].setChecked(days.contains(day));
        }
        notifySelectionChanged();
    }

    public void setDayPressedListener(Function1<? super Weekday, Unit> listener) {
        dayPressedFunction = listener;
    }

    public void setDaySelectionChangedListener(Function1<? super List<? extends Weekday>, Unit> listener) {
        daySelectionChangedFunction = listener;
    }

    private void onDayPressed(Weekday day) {
        if (dayPressedFunction != null) {
            dayPressedFunction.invoke(day);
        }
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        List<Weekday> selected = Collections.unmodifiableList(getSelectedDays());
        if (daySelectionChangedFunction != null) {
            daySelectionChangedFunction.invoke(selected);
        }
    }
}
