package app.location2;

import android.location.Location;

import com.garranix.ripple.service.UpdatesForegroundService;

import app.location.LocationPrefs;

import e.h.a.b.o.e_2;
import e.h.a.b.o.j_2;

/**
 * Stores the last determined location on the foreground service and in
 * LocationPrefs, then lets the service continue.
 */
public class LocationCompleteListener implements e_2<Location> {
    public final UpdatesForegroundService service;

    public LocationCompleteListener(UpdatesForegroundService service) {
        this.service = service;
    }

    @Override
    public void onComplete(j_2<Location> task) {
        // on successfully determined last location
        if (task.s() && task.o() != null) {
            // A failed task or a null location leaves stored locations untouched and does not
            // start the session.
            Location location = task.o();
            if (location != null) {
                service.currentLocation = location;

                // remember the location
                LocationPrefs.lastKnownLocation = location;
                LocationPrefs.currentLocation = location;

                // Runs only after the location is on the service and in LocationPrefs, so the
                // session sees it.
                service.initUserSession();
            }
        }
    }
}
