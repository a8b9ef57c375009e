// Stand-in for the Leku place picker (com.schibstedspain.leku.LocationPickerActivity), written from the project's callers.
package com.schibstedspain.leku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * A picker screen that shows no map: it returns at once, with RESULT_OK, the location in its
 * intent's "latitude" and "longitude" extras (the location the Builder opened it with, or one a
 * caller put there). Without a location it returns RESULT_CANCELED.
 */
public class LocationPickerActivity extends Activity {

    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(LATITUDE) && intent.hasExtra(LONGITUDE)) {
            Intent result = new Intent();
            // The result holds only the two coordinates; the real Leku picker, after the user
            // picks a place on its map, also returns address details such as the address and zip
            // code.
            result.putExtra(LATITUDE, intent.getDoubleExtra(LATITUDE, 0.0));
            result.putExtra(LONGITUDE, intent.getDoubleExtra(LONGITUDE, 0.0));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Builds the intent that opens the picker. The options are kept as extras. */
    public static class Builder {

        private LatLng location;
        private String geolocApiKey;
        private boolean legacyLayout;
        private boolean returnOkOnBackPressed;
        private boolean cityHidden;
        private boolean zipCodeHidden;
        private boolean googleTimeZoneEnabled;
        private boolean voiceSearchHidden;
        private boolean unnamedRoadHidden;

        public Builder() {
        }

        public Builder withLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public Builder withGeolocApiKey(String apiKey) {
            this.geolocApiKey = apiKey;
            return this;
        }

        public Builder withLegacyLayout() {
            this.legacyLayout = true;
            return this;
        }

        public Builder shouldReturnOkOnBackPressed() {
            this.returnOkOnBackPressed = true;
            return this;
        }

        public Builder withCityHidden() {
            this.cityHidden = true;
            return this;
        }

        public Builder withZipCodeHidden() {
            this.zipCodeHidden = true;
            return this;
        }

        public Builder withGoogleTimeZoneEnabled() {
            this.googleTimeZoneEnabled = true;
            return this;
        }

        public Builder withVoiceSearchHidden() {
            this.voiceSearchHidden = true;
            return this;
        }

        public Builder withUnnamedRoadHidden() {
            this.unnamedRoadHidden = true;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, LocationPickerActivity.class);
            if (location != null) {
                intent.putExtra(LATITUDE, location.latitude);
                intent.putExtra(LONGITUDE, location.longitude);
            }
            // The extras below are stored but never read back by onCreate, so none of these
            // options (hidden fields, layout, voice search, back-press result) changes anything
            // here, unlike the real Leku picker screen.
            intent.putExtra("geoloc_api_key", geolocApiKey);
            intent.putExtra("legacy_layout", legacyLayout);
            intent.putExtra("back_pressed_return_ok", returnOkOnBackPressed);
            intent.putExtra("city_hidden", cityHidden);
            intent.putExtra("zipcode_hidden", zipCodeHidden);
            intent.putExtra("enable_google_time_zone", googleTimeZoneEnabled);
            intent.putExtra("voice_search_hidden", voiceSearchHidden);
            intent.putExtra("unnamed_road_hidden", unnamedRoadHidden);
            return intent;
        }
    }
}
