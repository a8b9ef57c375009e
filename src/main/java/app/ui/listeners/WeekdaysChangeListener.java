/*
 * Fulfils the day picker's selection-change callback with an empty handler and keeps no reference
 * to the profile it receives. Day choices are read when the dialog is saved.
 */
package app.ui.listeners;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

import java.util.List;

public class WeekdaysChangeListener implements MaterialDayPicker.DaySelectionChangedListener {
    public WeekdaysChangeListener(EditServicesProfile profile) {  }

    // selection changes are ignored
        @Override
    public void onDaySelectionChanged(List<MaterialDayPicker.Weekday> selectedDays) {
    }
}
