// Stand-in for android-maps-utils (com.google.maps.android.SphericalUtil), written from the project's callers.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

/** Distances and offsets on a sphere of the earth's mean radius, along great circles. */
public final class SphericalUtil {

    /** Mean radius of the earth in metres. */
    static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /**
     * The point reached by going {@code distance} metres from {@code from} along the great circle
     * that starts with {@code heading} degrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angle)
                + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing);
        double lat2 = Math.asin(Math.max(-1.0, Math.min(1.0, sinLat2)));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    /** The great-circle distance in metres between two points (haversine formula). */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
