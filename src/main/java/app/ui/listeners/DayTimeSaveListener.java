/*
 * When the day and time dialog is confirmed, this reads the day picker and the four hour and am/pm
 * spinners of EditServicesProfile. It encodes them into openDaysFlags and openHours on the profile
 * and refreshes the two text views through the BrandStore formatters.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import app.ripple.profile.BrandStore;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

import java.util.List;

public class DayTimeSaveListener implements DialogInterface.OnClickListener {

    public final EditServicesProfile profile;

    public DayTimeSaveListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {  // on dialog button select, update UI
        final List<MaterialDayPicker.Weekday> selectedDays = profile.dayPicker.getSelectedDays();
        // This builds seven colon-separated flags, one for each Weekday index 0 to 6. For example,
        // selecting only indexes 1 and 5 gives "0:1:0:0:0:1:0".
        String numericDayCode = "";
        // Index 0 is added without a leading colon, so the string ends up with exactly six
        // separators.
        if (selectedDays.contains(MaterialDayPicker.Weekday.Companion.get(0))) {
            numericDayCode += "1";
        } else {
            numericDayCode += "0";
        }
        for (int i = 1; i < 7; i++) {
            if (selectedDays.contains(MaterialDayPicker.Weekday.Companion.get(i))) {
                numericDayCode += ":1";
            } else {
                numericDayCode += ":0";
            }
        }
        profile.openDaysFlags = numericDayCode;
        profile.openDaysText.setText(BrandStore.formatOpenDays(numericDayCode));

        // Only the exact string "pm" adds the 12-hour offset; any other spinner value is treated
        // as am.
        String amPm = (String)profile.openAmPmSpinner.getSelectedItem();
        int rawHour = Integer.parseInt(profile.openHourSpinner.getSelectedItem().toString());
        // 12 % 12 is 0, so 12am becomes 0 and 12pm becomes 12 once the pm offset is added.
        int localHour = rawHour % 12;
        if (amPm.equals("pm")) {  // convert to 24hr format
            localHour += 12;  // e,g., 5pm becomes 17
        }
        amPm = (String)profile.closeAmPmSpinner.getSelectedItem();
        int closeHour = Integer.parseInt(profile.closeHourSpinner.getSelectedItem().toString());
        closeHour = closeHour % 12;
        if (amPm.equals("pm")) {
            closeHour += 12;
        }
        // Both hours are stored unpadded in 24-hour form as "open:close", so 9am to 5pm gives
        // "9:17".
        profile.openHours = localHour + ":" + closeHour;
        profile.openHoursText.setText(BrandStore.formatOpenHours(profile.openHours));
    }
}
