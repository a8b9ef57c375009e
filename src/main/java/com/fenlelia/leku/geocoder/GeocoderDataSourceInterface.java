/*
 * Declares geocoding lookups by coordinates, by address text, by place id within a bounding box,
 * for autocomplete, and by place id. Each takes a Continuation last and returns Object, the JVM
 * form of Kotlin suspend functions.
 */
package com.fenlelia.leku.geocoder;

import com.google.android.gms.maps.model.LatLng;

import kotlin.coroutines.Continuation;

public interface GeocoderDataSourceInterface {

    public Object getFromLocation(double latitude, double longitude, Continuation $completion);

    public Object getFromLocationName(String address, Continuation $completion);

    public Object getFromLocationName(String placeId, LatLng southWest, LatLng northEast, Continuation $completion);

    public Object autoCompleteFromLocationName(String address, Continuation $completion);

    public Object getAddressFromPlaceId(String placeId, Continuation $completion);
}
