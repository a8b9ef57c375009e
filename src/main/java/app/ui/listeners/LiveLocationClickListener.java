/*
 * Switches the note editor to live location. It sets the live info text, ticks only the live
 * checkbox and restores all three fixed-location buttons to their normal icons and alphas. No
 * LocationPrefs lookup or warning happens on this path.
 */
package app.ui.listeners;

import android.view.View;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class LiveLocationClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public LiveLocationClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.locationSettingInfo.setText(R.string.location_settings_live);
        activity.liveLocationCheckbox.setChecked(true);
        activity.homeFixedLocationCheckbox.setChecked(false);
        activity.workFixedLocationCheckbox.setChecked(false);
        activity.parentsFixedLocationCheckbox.setChecked(false);

        // Resetting every button here also clears any red warning icon left by an earlier
        // fixed-location tap.
        activity.homeFixedLocationButton.setImageResource(R.drawable.ic_home);
        activity.homeFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));

        activity.workFixedLocationButton.setImageResource(R.drawable.ic_work);
        activity.workFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));

        activity.parentsFixedLocationButton.setImageResource(R.drawable.family_help);
        activity.parentsFixedLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
    }
}
