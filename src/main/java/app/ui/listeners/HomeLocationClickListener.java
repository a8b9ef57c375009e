/*
 * Switches the note editor's location choice to the fixed home location. It updates the info text,
 * leaves only the home checkbox ticked and restyles all three fixed-location buttons. The home
 * button alone may turn red with a long warning toast, which happens when no home location is
 * stored in LocationPrefs and none has been picked in the activity. The work and parents buttons
 * are always reset to their normal icons and alphas.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import app.location.LocationPrefs;

public class HomeLocationClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public HomeLocationClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.locationSettingInfo.setText(R.string.location_settings_fixed_home);
        activity.liveLocationCheckbox.setChecked(false);
        activity.homeFixedLocationCheckbox.setChecked(true);
        activity.workFixedLocationCheckbox.setChecked(false);
        activity.parentsFixedLocationCheckbox.setChecked(false);

        // Both sources must be null for the warning; a location stored earlier or one just picked
        // in the activity is enough to show the normal icon.
        if ((LocationPrefs.getFixedHomeLocation(activity.getApplicationContext()) == null) &&
                (activity.homeLatLng == null)) {
            activity.homeFixedLocationButton.setImageResource(R.drawable.ic_home_red);
            // Alpha values come from string resources parsed with Float.parseFloat, so a resource
            // that is not a valid float makes this throw NumberFormatException.
            activity.homeFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_red_alpha)));
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.set_home_fixed_location_warning), Toast.LENGTH_LONG).show();
        } else {
            activity.homeFixedLocationButton.setImageResource(R.drawable.ic_home);
            activity.homeFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
        }

        activity.workFixedLocationButton.setImageResource(R.drawable.ic_work);
        activity.workFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));

        activity.parentsFixedLocationButton.setImageResource(R.drawable.family_help);
        // The parents icon uses its own png alpha resource rather than the alpha shared by the
        // home and work icons.
        activity.parentsFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
    }
}
