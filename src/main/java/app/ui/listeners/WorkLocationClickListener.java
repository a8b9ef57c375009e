/*
 * Selects the fixed work location on the services profile screen. It sets the info text, leaves
 * only the work checkbox ticked, returns the home and parents buttons to their normal look and
 * then restyles the work button. The work button turns red, with a long warning toast, when no
 * work location is in LocationPrefs and the profile's workLocation field is also null.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

import app.location.LocationPrefs;

public class WorkLocationClickListener implements View.OnClickListener {

    public final EditServicesProfile profile;

    public WorkLocationClickListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.locationSettingInfo.setText(R.string.location_settings_fixed_work);
        profile.liveLocationCheckbox.setChecked(false);
        profile.homeLocationCheckbox.setChecked(false);
        profile.workLocationCheckbox.setChecked(true);
        profile.parentsLocationCheckbox.setChecked(false);

        profile.homeLocationButton.setImageResource(R.drawable.ic_home);
        profile.homeLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));

        // Either source is enough to avoid the warning, so a location picked on the screen but not
        // yet saved still shows the normal icon.
        if ((LocationPrefs.getFixedWorkLocation(profile.getApplicationContext()) == null)
                && (profile.workLocation == null)) {
            profile.workLocationButton.setImageResource(R.drawable.ic_work_red);
            // The red alpha comes from its own resource, separate from the normal alpha restored
            // in the else branch, and is parsed as a float on every click.
            profile.workLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_red_alpha)));
            Toast.makeText(profile.getApplicationContext(), profile.getResources().getString(R.string.set_work_fixed_location_warning), Toast.LENGTH_LONG).show();
        } else {
            profile.workLocationButton.setImageResource(R.drawable.ic_work);
            profile.workLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha)));
        }

        profile.parentsLocationButton.setImageResource(R.drawable.family_help);
        // The parents button uses the png alpha resource rather than the one used for home and
        // work.
        profile.parentsLocationButton.setAlpha(Float.parseFloat(profile.getResources().getString(R.string.location_button_alpha_png)));
    }
}
