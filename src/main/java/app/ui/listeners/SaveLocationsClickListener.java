/*
 * Commits the note editor's location dialog. Any picked home, work and parents coordinates are
 * saved to LocationPrefs, and the live-location flag is stored from its checkbox. The activity's
 * location service is then switched either to live updates or to a fixed position. When a fixed
 * kind is chosen but none is stored, a toast is shown and the method returns before dismissing,
 * which leaves the dialog open. With no location service, preferences are still saved and the
 * dialog closes, but the info text is not refreshed.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import app.location.LocationPrefs;

public final class SaveLocationsClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditNoteActivity activity;

    public SaveLocationsClickListener(EditNoteActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        {
            EditNoteActivity activity = this.activity;
            androidx.appcompat.app.AppCompatDialog dialog = this.dialog;
            // Only non-null picks are saved, so a location that was never picked keeps its stored
            // value instead of being cleared.
            if (activity.homeLatLng != null) {
                LocationPrefs.saveHomeLocation(activity.getApplicationContext(), activity.homeLatLng);
            }
            if (activity.workLatLng != null) {
                LocationPrefs.saveWorkLocation(activity.getApplicationContext(), activity.workLatLng);
            }
            if (activity.parentsLatLng != null) {
                LocationPrefs.saveParentsLocation(activity.getApplicationContext(), activity.parentsLatLng);
            }
            // Written before the service branch, so the flag is stored even when the service is
            // null or a later check returns early.
            LocationPrefs.setLiveLocationEnabled(activity.getApplicationContext(), activity.liveLocationCheckbox.isChecked());
            if (activity.locationService != null) {
                // Reads back the value just written, so this branch follows the live checkbox's
                // state.
                if (LocationPrefs.isLiveLocationEnabled(activity.getApplicationContext())) {
                    activity.locationService.requestLocationUpdates();
                    activity.locationService.updateLocation(LocationPrefs.lastLocation);
                } else {
                    com.google.android.gms.maps.model.LatLng latLng = null;
                    // The three checks do not exclude each other: if more than one box were
                    // ticked, each would save in turn and the last would win; for example, home
                    // then parents leaves type 4. Each of the shown click listeners leaves only
                    // one box ticked.
                    if (activity.homeFixedLocationCheckbox.isChecked()) {
                        // Reads the fixed home location from LocationPrefs rather than the
                        // activity's homeLatLng field.
                        latLng = LocationPrefs.getFixedHomeLocation(activity.getApplicationContext());
                        if (latLng == null) {
                            Toast.makeText(activity, R.string.warning_set_fixed_home_location, Toast.LENGTH_LONG).show();
                            // Returning here skips the service update, the info text refresh and
                            // dialog.dismiss, so the dialog stays open while the coordinates and
                            // live flag saved above are kept.
                            return;
                        }
                        LocationPrefs.saveFixedLocation(activity.getApplicationContext(), latLng);
                        // The type codes are 2 for home, 3 for work and 4 for parents.
                        LocationPrefs.saveFixedLocationType(activity.getApplicationContext(), 2);
                    }
                    if (activity.workFixedLocationCheckbox.isChecked()) {
                        latLng = LocationPrefs.getFixedWorkLocation(activity.getApplicationContext());
                        if (latLng == null) {
                            Toast.makeText(activity, R.string.warning_set_fixed_work_location, Toast.LENGTH_LONG).show();
                            return;
                        }
                        LocationPrefs.saveFixedLocation(activity.getApplicationContext(), latLng);
                        LocationPrefs.saveFixedLocationType(activity.getApplicationContext(), 3);
                    }
                    if (activity.parentsFixedLocationCheckbox.isChecked()) {
                        latLng = LocationPrefs.getFixedParentsLocation(activity.getApplicationContext());
                        if (latLng == null) {
                            Toast.makeText(activity, R.string.warning_set_fixed_parents_location, Toast.LENGTH_LONG).show();
                            return;
                        }
                        LocationPrefs.saveFixedLocation(activity.getApplicationContext(), latLng);
                        LocationPrefs.saveFixedLocationType(activity.getApplicationContext(), 4);
                    }
                    // latLng stays null only when no fixed box is ticked; then live updates are
                    // not removed and the service's location is left as it was.
                    if (latLng != null) {
                        activity.locationService.removeLocationUpdates();
                        // The chosen LatLng is converted with LocationPrefs.toLocation before it
                        // is passed to the service.
                        activity.locationService.updateLocation(LocationPrefs.toLocation(latLng));
                    }
                }
                // Read from preferences after all writes, so the title reflects the mode just
                // stored.
                activity.locationInfo.setText(LocationPrefs.getLocationTitle(activity.getApplicationContext()));
            }
            dialog.dismiss();
        }
    }
}
