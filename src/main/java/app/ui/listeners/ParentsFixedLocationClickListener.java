/*
 * Handles a tap on the parents fixed-location option of EditNoteActivity by updating its label,
 * checkboxes and location icons directly through the activity's fields. It checks only the parents
 * box and restores the home and work icons. It marks the parents icon red and shows a warning
 * toast when no parents location is stored or picked yet.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.location.LocationPrefs;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class ParentsFixedLocationClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public ParentsFixedLocationClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.locationSettingInfo.setText(R.string.location_settings_fixed_parents);
        activity.liveLocationCheckbox.setChecked(false);
        activity.homeFixedLocationCheckbox.setChecked(false);
        activity.workFixedLocationCheckbox.setChecked(false);
        activity.parentsFixedLocationCheckbox.setChecked(true);

        activity.homeFixedLocationButton.setImageResource(R.drawable.ic_home);
        // Alpha values come from string resources parsed with Float.parseFloat, so those strings
        // must hold float text.
        activity.homeFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));

        activity.workFixedLocationButton.setImageResource(R.drawable.ic_work);
        activity.workFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));

        // The red warning appears only when both the saved preference and the activity's picked
        // parentsLatLng are null; either one alone is enough for the normal icon.
        if (LocationPrefs.getFixedParentsLocation(activity.getApplicationContext()) == null && activity.parentsLatLng == null) {
            activity.parentsFixedLocationButton.setImageResource(R.drawable.family_help_red);
            activity.parentsFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_red_alpha_png)));
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.set_parents_fixed_location_warning), Toast.LENGTH_LONG).show();
        } else {
            activity.parentsFixedLocationButton.setImageResource(R.drawable.family_help);
            activity.parentsFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
        }
    }
}
