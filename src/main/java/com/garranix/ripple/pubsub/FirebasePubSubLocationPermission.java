package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import e.h.d.x.b_2;

/**
 * Kept through code shrinking, so its name and members stay reachable by reflection.
 */
@Keep
public class FirebasePubSubLocationPermission {
    @b_2("blackout")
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
