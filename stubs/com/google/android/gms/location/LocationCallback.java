// Stand-in for Play services location (com.google.android.gms.location.LocationCallback), written from the project's callers.
package com.google.android.gms.location;

/** Receives the fixes of {@link FusedLocationProviderClient#requestLocationUpdates}. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
