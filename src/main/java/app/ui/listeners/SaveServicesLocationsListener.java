/*
 * Applies the services profile's location dialog when its save button is tapped. It stores any
 * picked home, work and parents coordinates and records whether live location is on. If the
 * profile has an updates service, it then either restarts live updates or pins the service to the
 * chosen fixed location, and refreshes locationInfoText. A chosen fixed kind with nothing stored
 * produces a long toast and an early return that leaves the dialog showing; every other path ends
 * with dialog.dismiss.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

import app.location.LocationPrefs;

public final class SaveServicesLocationsListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditServicesProfile profile;

    public SaveServicesLocationsListener(EditServicesProfile profile, androidx.appcompat.app.AlertDialog dialog) {
        this.profile = profile;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        {
            EditServicesProfile profile = this.profile;
            androidx.appcompat.app.AppCompatDialog dialog = this.dialog;
            // Null fields are skipped, so this save step never overwrites a location already in
            // preferences with nothing.
            if (profile.homeLocation != null) {
                LocationPrefs.saveHomeLocation(profile.getApplicationContext(), profile.homeLocation);
            }
            if (profile.workLocation != null) {
                LocationPrefs.saveWorkLocation(profile.getApplicationContext(), profile.workLocation);
            }
            if (profile.parentsLocation != null) {
                LocationPrefs.saveParentsLocation(profile.getApplicationContext(), profile.parentsLocation);
            }
            // Written first so that isLiveLocationEnabled below reads the new value; it also stays
            // stored if a later branch returns early.
            LocationPrefs.setLiveLocationEnabled(profile.getApplicationContext(), profile.liveLocationCheckbox.isChecked());
            if (profile.updatesService != null) {
                if (LocationPrefs.isLiveLocationEnabled(profile.getApplicationContext())) {
                    // Starts live updates and immediately hands the service the value held in
                    // LocationPrefs.lastLocation.
                    profile.updatesService.requestLocationUpdates();
                    profile.updatesService.updateLocation(LocationPrefs.lastLocation);
                } else {
                    com.google.android.gms.maps.model.LatLng latLng = null;
                    // Each ticked box overwrites the fixed location and type; with only work
                    // ticked, for example, the saved type is 3.
                    if (profile.homeLocationCheckbox.isChecked()) {
                        latLng = LocationPrefs.getFixedHomeLocation(profile.getApplicationContext());
                        if (latLng == null) {
                            Toast.makeText(profile, R.string.warning_set_fixed_home_location, Toast.LENGTH_LONG).show();
                            // Returning skips the dismissal and the title refresh, while the saves
                            // made above remain in preferences.
                            return;
                        }
                        LocationPrefs.saveFixedLocation(profile.getApplicationContext(), latLng);
                        LocationPrefs.saveFixedLocationType(profile.getApplicationContext(), 2);
                    }
                    if (profile.workLocationCheckbox.isChecked()) {
                        latLng = LocationPrefs.getFixedWorkLocation(profile.getApplicationContext());
                        if (latLng == null) {
                            Toast.makeText(profile, R.string.warning_set_fixed_work_location, Toast.LENGTH_LONG).show();
                            return;
                        }
                        LocationPrefs.saveFixedLocation(profile.getApplicationContext(), latLng);
                        LocationPrefs.saveFixedLocationType(profile.getApplicationContext(), 3);
                    }
                    if (profile.parentsLocationCheckbox.isChecked()) {
                        latLng = LocationPrefs.getFixedParentsLocation(profile.getApplicationContext());
                        if (latLng == null) {
                            Toast.makeText(profile, R.string.warning_set_fixed_parents_location, Toast.LENGTH_LONG).show();
                            return;
                        }
                        LocationPrefs.saveFixedLocation(profile.getApplicationContext(), latLng);
                        // Type codes are 2 for home, 3 for work and 4 for parents.
                        LocationPrefs.saveFixedLocationType(profile.getApplicationContext(), 4);
                    }
                    // With no fixed box ticked, latLng stays null, so live updates are neither
                    // removed nor replaced by a fixed position.
                    if (latLng != null) {
                        profile.updatesService.removeLocationUpdates();
                        profile.updatesService.updateLocation(LocationPrefs.toLocation(latLng));
                    }
                }
                // Set after all preference writes, so the title matches what was just stored.
                profile.locationInfoText.setText(LocationPrefs.getLocationTitle(profile.getApplicationContext()));
            }
            dialog.dismiss();
        }
    }
}
