/*
 * Opens the location pick dialog of the services profile screen only after ten days have passed
 * since the stored parents-location update time. Until then, it shows a long toast with the time
 * still remaining.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

import app.cache.RippleUtil;
import app.location.LocationPrefs;

/**
 * Listener for clicks on location picker on EditServicesProfile view
 */
public class ServicesProfileLocationListener implements View.OnClickListener {

    public final EditServicesProfile profile;

    public ServicesProfileLocationListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        long since = LocationPrefs.getParentsLocUpdateTime(profile.getApplicationContext());
        // ten days in milliseconds
        long freq = 864000000L;
        // Example: if since is stored as 2,000,000 ms, the dialog opens once now reaches
        // 866,000,000, and equality counts as elapsed. Before that, the toast describes the span
        // from now up to 866,000,000.
        if (now >= since + freq) {
            EditServicesProfile.showLocationPickDialog(profile, 4);
        } else {
            Context ctx = profile.getApplicationContext();
            Toast.makeText(ctx, profile.getResources().getString(R.string.warning_parents_location_change_after) + " "
                    + RippleUtil.formatDuration(now, since + freq, 100, 12, false), Toast.LENGTH_LONG).show();
        }
    }
}
