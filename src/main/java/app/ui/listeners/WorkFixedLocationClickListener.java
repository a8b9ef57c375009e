/*
 * Handles a tap on the work fixed-location option of EditNoteActivity, writing the label,
 * checkboxes and icons straight into the activity's fields. It checks only the work box and
 * restores the home and parents icons. It shows a red work icon and a warning toast when neither a
 * saved nor a just-picked work location exists.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.location.LocationPrefs;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class WorkFixedLocationClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public WorkFixedLocationClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.locationSettingInfo.setText(R.string.location_settings_fixed_work);
        activity.liveLocationCheckbox.setChecked(false);
        activity.homeFixedLocationCheckbox.setChecked(false);
        activity.workFixedLocationCheckbox.setChecked(true);
        activity.parentsFixedLocationCheckbox.setChecked(false);

        activity.homeFixedLocationButton.setImageResource(R.drawable.ic_home);
        // Float.parseFloat reads each alpha from a string resource, so those resources must hold
        // float text.
        activity.homeFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));

        // The warning needs both the saved preference and the activity's workLatLng to be null;
        // either one alone gives the normal icon.
        if (LocationPrefs.getFixedWorkLocation(activity.getApplicationContext()) == null && activity.workLatLng == null) {
            activity.workFixedLocationButton.setImageResource(R.drawable.ic_work_red);
            activity.workFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_red_alpha)));
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.set_work_fixed_location_warning), Toast.LENGTH_LONG).show();
        } else {
            activity.workFixedLocationButton.setImageResource(R.drawable.ic_work);
            activity.workFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
        }

        // The parents icon uses the _png alpha resource, the same value the parents listener uses
        // for its normal state.
        activity.parentsFixedLocationButton.setImageResource(R.drawable.family_help);
        activity.parentsFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
    }
}
