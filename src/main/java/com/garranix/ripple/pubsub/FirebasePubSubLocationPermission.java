/*
 * Gson-mapped holder for one string stored under the JSON key "blackout", with an empty
 * constructor for deserialization and a one-argument constructor for building it in code.
 */
package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FirebasePubSubLocationPermission {
    @SerializedName("blackout")
    private String blackout;

    public String getBlackout() {
        return blackout;
    }

    public FirebasePubSubLocationPermission() {
    }

    public FirebasePubSubLocationPermission(String blackout) {
        this.blackout = blackout;
    }

    public void setBlackout(String blackout) {
        this.blackout = blackout;
    }
}
