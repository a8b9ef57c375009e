/*
 * Applies the reach scope chosen in the reach dialog to the note being edited, but only when it
 * differs from the current scope, ignoring case. The scope decides where postRange comes from and
 * how the pin button looks. After that, the activity refreshes its seek bar, reach icon and
 * max-reach info, and a toast reports the range with its circle area.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import app.cache.RippleUtil;
import app.location.LocationPrefs;

/**
 * Applies the chosen post reach to the current post, updates its
 * post range and shows the resulting range and coverage area.
 */
public class EditNoteRangeDialogListener implements DialogInterface.OnClickListener {

    public final EditNoteActivity activity;

    public EditNoteRangeDialogListener(EditNoteActivity editNoteActivity) {
        this.activity = editNoteActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming the scope that is already in force does nothing at all, so no refresh or
        // toast happens.
        if (!activity.reachSettingReachScope.equalsIgnoreCase(activity.reachScope)) {
            activity.reachScope = activity.reachSettingReachScope;
            // Scopes other than local and city leave postRange and the pin unchanged, but the
            // refreshes and the toast below still run.
            if (activity.reachScope.equalsIgnoreCase("local")) {
                activity.postRange = LocationPrefs.getPostRange(activity.getApplicationContext());
                activity.pinButton.setAlpha(0.45f);
            } else if (activity.reachScope.equalsIgnoreCase("city")) {
                Context applicationContext = activity.getApplicationContext();
                String tag = LocationPrefs.TAG;
                // Reads city_post_range from the app's private preference store, and falls back to
                // 20,000 when the key has never been written.
                activity.postRange = applicationContext.getSharedPreferences(
                        applicationContext.getString(R.string.ripple_store),
                        Context.MODE_PRIVATE)
                        .getInt("city_post_range", 20_000);
                activity.disablePinForReach();
            }
            activity.updatePostRangeSeekBar();
            activity.updateReachIcon();
            activity.updateMaxReachInfo();
            Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.post_range) + " " +
                            RippleUtil.formatDistance(activity.getApplicationContext(), activity.postRange) + "\n" +
                            activity.getResources().getString(R.string.coverage_area) + " " + RippleUtil.formatCircleArea(activity.postRange) + " " +
                            activity.getResources().getString(R.string.sq_kms), Toast.LENGTH_SHORT).show();
        }
    }
}
