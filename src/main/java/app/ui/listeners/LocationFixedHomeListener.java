/*
 * Switches the services profile's location setting to fixed home when clicked, working directly on
 * the widgets of the EditServicesProfile passed in. It checks only the home checkbox and styles
 * the home button by whether a home location exists. It then resets the work and parents buttons
 * to their normal look.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

import app.location.LocationPrefs;

public class LocationFixedHomeListener implements View.OnClickListener {

    private final EditServicesProfile profile;

    public LocationFixedHomeListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        profile.locationSettingInfo.setText(R.string.location_settings_fixed_home);
        profile.liveLocationCheckbox.setChecked(false);
        profile.homeLocationCheckbox.setChecked(true);
        profile.workLocationCheckbox.setChecked(false);
        profile.parentsLocationCheckbox.setChecked(false);

        // Home counts as missing only when both the fixed home stored in LocationPrefs and the
        // profile's in-memory homeLocation are null. If either is set, the normal icon is kept and
        // no warning is shown.
        if ((LocationPrefs.getFixedHomeLocation(profile.getApplicationContext()) == null) && (profile.homeLocation == null)) {
            profile.homeLocationButton.setImageResource(R.drawable.ic_home_red);
            // Alpha values come from string resources read with Float.parseFloat, so each of these
            // strings must hold a decimal number or the click throws NumberFormatException.
            profile.homeLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_red_alpha)));
            Toast.makeText(profile.getApplicationContext(), profile.getResources().getString(R.string.set_home_fixed_location_warning), Toast.LENGTH_LONG).show();
        } else {
            profile.homeLocationButton.setImageResource(R.drawable.ic_home);
            profile.homeLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));
        }
        profile.workLocationButton.setImageResource(R.drawable.ic_work);
        profile.workLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));
        profile.parentsLocationButton.setImageResource(R.drawable.family_help);
        profile.parentsLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha_png)));
    }
}
