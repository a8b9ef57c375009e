package app.location2;

import android.location.Location;

import com.garranix.ripple.service.UpdatesForegroundService;

import app.location.LocationPrefs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stores the last determined location on the foreground service and in
 * LocationPrefs, then lets the service continue.
 */
public class LocationCompleteListener implements OnCompleteListener<Location> {
    public final UpdatesForegroundService service;

    public LocationCompleteListener(UpdatesForegroundService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<Location> task) {
        // on successfully determined last location
        if (task.isSuccessful() && task.getResult() != null) {
            // A failed task or a null location leaves stored locations untouched and does not
            // start the session.
            Location location = task.getResult();
            if (location != null) {
                service.currentLocation = location;

                // remember the location
                LocationPrefs.lastLocation = location;
                LocationPrefs.lastFixedLocation = location;

                // Runs only after the location is on the service and in LocationPrefs, so the
                // session sees it.
                service.initUserSession();
            }
        }
    }
}
