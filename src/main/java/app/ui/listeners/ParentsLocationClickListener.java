/*
 * Switches the services profile screen's location choice to the fixed parents location. It updates
 * the info text, ticks only the parents checkbox, returns the home and work buttons to their
 * normal look and then restyles the parents button. That button turns red, with a long warning
 * toast, only when neither LocationPrefs nor the profile's parentsLocation field holds a parents
 * location.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

import app.location.LocationPrefs;

public class ParentsLocationClickListener implements View.OnClickListener {

    public final EditServicesProfile profile;

    public ParentsLocationClickListener(EditServicesProfile profile) {

        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.locationSettingInfo.setText(R.string.location_settings_fixed_parents);
        profile.liveLocationCheckbox.setChecked(false);
        profile.homeLocationCheckbox.setChecked(false);
        profile.workLocationCheckbox.setChecked(false);
        profile.parentsLocationCheckbox.setChecked(true);

        profile.homeLocationButton.setImageResource(R.drawable.ic_home);
        profile.homeLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));

        profile.workLocationButton.setImageResource(R.drawable.ic_work);
        profile.workLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));

        // The warning needs both values to be null; either one being set counts as having a
        // parents location, even when it has not yet been saved to preferences.
        if ((LocationPrefs.getFixedParentsLocation(profile.getApplicationContext()) == null) &&
                (profile.parentsLocation == null)) {
            profile.parentsLocationButton.setImageResource(R.drawable.family_help_red);
            // Uses the red png alpha resource, which is separate from the red alpha resource used
            // for the home and work icons.
            profile.parentsLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_red_alpha_png)));
            Toast.makeText(profile.getApplicationContext(), profile.getResources().getString(R.string.set_parents_fixed_location_warning), Toast.LENGTH_LONG).show();
        } else {
            profile.parentsLocationButton.setImageResource(R.drawable.family_help);
            profile.parentsLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha_png)));
        }
    }
}
