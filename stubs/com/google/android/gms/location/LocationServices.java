// Stand-in for Play services location (com.google.android.gms.location.LocationServices), written from the project's callers.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the fused location provider. */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
