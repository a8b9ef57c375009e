/*
 * Opens the note's location picker only after ten days have passed since the stored
 * parents-location update time. When the wait has not elapsed yet, it shows a long toast with the
 * time still remaining.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import app.cache.RippleUtil;
import app.location.LocationPrefs;

public class EditNoteLocationClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public EditNoteLocationClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        long since = LocationPrefs.getParentsLocUpdateTime(activity.getApplicationContext());
        // ten days in milliseconds
        long freq = 864000000L;
        // Example: if since is stored as 1,000,000 ms, the picker opens once now reaches
        // 865,000,000, and reaching it exactly also counts. At 500,000,000 the toast instead
        // covers the span up to 865,000,000.
        if (now >= since + freq) {
            EditNoteActivity.launchLocationPicker(activity, 4);
        } else {
            Context ctx = activity.getApplicationContext();
            Toast.makeText(ctx, activity.getResources().getString(R.string.warning_parents_location_change_after) + " "
                    + RippleUtil.formatDuration(now, since + freq, 100, 12, false), Toast.LENGTH_LONG).show();
        }
    }
}
