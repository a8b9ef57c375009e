package app.ui.listeners;

import android.content.res.Resources;
import android.view.View;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import app.cache.RippleUtil;

public class ReachLocalClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public ReachLocalClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // display checkbox UI elements appropriately and store the current
        // reach setting related state in an activity attribute
        Resources resources = activity.getResources();
        // update the reach range label
        final int latestRange = 3000;
        String label = resources.getString(R.string.reach_setting_local);
        label += " " + RippleUtil.formatDistance(
            activity.getApplicationContext(), latestRange);
        activity.reachSettingInfo.setText(label);
        // select the local reach setting
        activity.localReachCheckbox.setChecked(true);
        // The local and city checkboxes are kept exclusive, and reachSettingReachScope records "local" for
        // the activity to read.
        activity.cityReachCheckbox.setChecked(false);
        activity.reachSettingReachScope = "local";
    }



}
