/*
 * Sets the reach scope of the post being edited. The choice depends only on the user's points, not
 * on the current setting. With at least the remote-config city threshold it picks city and labels
 * it with a distance of 20000. Otherwise it keeps local with a distance of 3000 and shows an
 * insufficient-points toast.
 */
package app.ui.listeners;

import android.view.View;
import app.preferences.AppPreferences;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;
import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;

public class ReachToggleListener implements View.OnClickListener {
    public final EditNoteActivity activity;

    public ReachToggleListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {  // change the reach type
        // note the points level does not change; only group changes
        if (AppPreferences.getPoints(activity.getApplicationContext()) >= RemoteConfigHelper.getPointsCityPost()) {  // City selected
            String cityLabel = activity.getResources().getString(R.string.reach_setting_city)
                    + " " + RippleUtil.formatDistance(activity.getApplicationContext(), 20000);
            activity.reachSettingInfo.setText(cityLabel);
            // Both checkboxes are set on every click, so exactly one of them ends up checked.
            activity.localReachCheckbox.setChecked(false);
            activity.cityReachCheckbox.setChecked(true);
            // Because the branch ignores the current scope, repeated clicks by a user with enough
            // points keep choosing city rather than switching back and forth.
            activity.reachSettingReachScope = "city";
        } else {  // keep Local setting
            String localLabel = activity.getResources().getString(R.string.reach_setting_local)
                    + " " + RippleUtil.formatDistance(activity.getApplicationContext(), 3000);
            activity.reachSettingInfo.setText(localLabel);
            activity.localReachCheckbox.setChecked(true);
            activity.cityReachCheckbox.setChecked(false);
            activity.reachSettingReachScope = "local";
            Toast.makeText(activity.getApplicationContext(), R.string.insufficient_points_city, Toast.LENGTH_SHORT).show();
        }
    }
}
