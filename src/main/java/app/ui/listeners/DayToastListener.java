/*
 * Shows a short toast naming the pressed weekday and saying whether it is now selected or
 * unselected. It uses the application context of the EditServicesProfile it holds.
 */
package app.ui.listeners;

import android.widget.Toast;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class DayToastListener implements MaterialDayPicker.DayPressedListener {
    public final EditServicesProfile profile;

    public DayToastListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onDayPressed(MaterialDayPicker.Weekday weekday, boolean isSelected) {
        String message;
        if (isSelected) {
            message = weekday.toString() + " is selected";
        } else {
            message = weekday.toString() + " is unselected";
        }
        Toast.makeText(profile.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
