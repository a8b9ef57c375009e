/*
 * Handles the save tap by reading the pending picks, checkboxes and service that MainActivity
 * holds, writing them through LocationPrefs, and then steering the updates service. With live
 * location on, the service is asked for updates and given the last known location. Otherwise the
 * checked fixed place is stored and pushed as the current location, and updates are stopped. The
 * ripple location text is refreshed and the dialog closed only when no checked place turns out to
 * be missing.
 */
package app.shared.core;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;

import app.location.LocationPrefs;

/**
 * Save button of MainActivity's location settings dialog. Stores the picks made in the dialog,
 * applies the live or fixed choice to the updates service and closes the dialog.
 */
public final class SaveLocationClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public SaveLocationClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Only picks made in this dialog are saved. A null pick leaves the stored value as it was.
        if (activity.pendingHomeLocation != null) {
            LocationPrefs.saveHomeLocation(activity.getApplicationContext(), activity.pendingHomeLocation);
        }
        if (activity.pendingWorkLocation != null) {
            LocationPrefs.saveWorkLocation(activity.getApplicationContext(), activity.pendingWorkLocation);
        }
        if (activity.pendingParentsLocation != null) {
            LocationPrefs.saveParentsLocation(activity.getApplicationContext(), activity.pendingParentsLocation);
        }
        // The live flag is stored before any fixed place is checked, so it stays saved even when a
        // missing place later keeps the dialog open.
        LocationPrefs.setLiveLocationEnabled(activity.getApplicationContext(), activity.liveLocationCheckbox.isChecked());
        if (LocationPrefs.isLiveLocationEnabled(activity.getApplicationContext())) {
            // With updatesService null the choice is only stored, and no updates are requested.
            if (activity.updatesService != null) {
                activity.updatesService.requestLocationUpdates();
                activity.updatesService.updateLocation(LocationPrefs.lastLocation);
            }
        } else {
            // Types: 2 = home, 3 = work, 4 = parents. A checked box without a stored location
            // warns and keeps the dialog open.
            LatLng latLng = null;
            // The three boxes are checked in turn, and each found place overwrites the stored
            // fixed location and type, so with several boxes checked the last one wins: home and
            // parents both checked leaves type 4. A missing place returns early, but saves already
            // made by earlier boxes in this pass stay.
            if (activity.homeLocationCheckbox.isChecked()) {
                latLng = LocationPrefs.getFixedHomeLocation(activity.getApplicationContext());
                if (latLng == null) {
                    Toast.makeText(activity, R.string.warning_set_fixed_home_location, Toast.LENGTH_LONG).show();
                    return;
                }
                LocationPrefs.saveFixedLocation(activity.getApplicationContext(), latLng);
                LocationPrefs.saveFixedLocationType(activity.getApplicationContext(), 2);
            }
            if (activity.workLocationCheckbox.isChecked()) {
                latLng = LocationPrefs.getFixedWorkLocation(activity.getApplicationContext());
                if (latLng == null) {
                    Toast.makeText(activity, R.string.warning_set_fixed_work_location, Toast.LENGTH_LONG).show();
                    return;
                }
                LocationPrefs.saveFixedLocation(activity.getApplicationContext(), latLng);
                LocationPrefs.saveFixedLocationType(activity.getApplicationContext(), 3);
            }
            if (activity.parentsLocationCheckbox.isChecked()) {
                latLng = LocationPrefs.getFixedParentsLocation(activity.getApplicationContext());
                if (latLng == null) {
                    Toast.makeText(activity, R.string.warning_set_fixed_parents_location, Toast.LENGTH_LONG).show();
                    return;
                }
                LocationPrefs.saveFixedLocation(activity.getApplicationContext(), latLng);
                LocationPrefs.saveFixedLocationType(activity.getApplicationContext(), 4);
            }
            // latLng stays null when no box is checked, which leaves the service as it was;
            // otherwise updates stop and the chosen place becomes the current location.
            if (latLng != null && activity.updatesService != null) {
                activity.updatesService.removeLocationUpdates();
                activity.updatesService.updateLocation(LocationPrefs.toLocation(latLng));
            }
        }
        // Reached only when no early return fired, so after a warning the dialog stays open and
        // the shown info is not refreshed.
        activity.updateRippleLocationInfo();
        dialog.dismiss();
    }
}
