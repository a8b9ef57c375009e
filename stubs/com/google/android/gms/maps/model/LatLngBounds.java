// Stand-in for Play services maps (com.google.android.gms.maps.model.LatLngBounds), written from the project's callers.
package com.google.android.gms.maps.model;

/** A rectangle of latitude and longitude given by its south-west and north-east corners. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
