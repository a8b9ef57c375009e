/*
 * Switches the services profile to live location on click. It checks only the live checkbox, shows
 * the live setting text and returns all three place buttons to their normal icon and alpha, which
 * also clears the red warning look the fixed home listener can set.
 */
package app.ui.listeners;

import android.view.View;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class LocationLiveListener implements View.OnClickListener {

    private final EditServicesProfile profile;

    public LocationLiveListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        profile.locationSettingInfo.setText(R.string.location_settings_live);
        profile.liveLocationCheckbox.setChecked(true);
        profile.homeLocationCheckbox.setChecked(false);
        profile.workLocationCheckbox.setChecked(false);
        profile.parentsLocationCheckbox.setChecked(false);

        profile.homeLocationButton.setImageResource(R.drawable.ic_home);
        profile.homeLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));
        profile.workLocationButton.setImageResource(R.drawable.ic_work);
        profile.workLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));
        // The parents button reads its alpha from the separate location_button_alpha_png string,
        // not the location_button_alpha shared by home and work.
        profile.parentsLocationButton.setImageResource(R.drawable.family_help);
        profile.parentsLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha_png)));
    }
}
