// Stand-in for Play services location (com.google.android.gms.location.LocationRequest), written from the project's callers.
package com.google.android.gms.location;

/** How often and how accurately location updates are wanted. Intervals are in milliseconds. */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    int priority = 102; // balanced power accuracy

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
