/*
 * Serves feature values from Firebase Remote Config through static getters, each of which first
 * calls ensureInitialized. That method configures the shared FirebaseRemoteConfig instance and the
 * in-app defaults once per process, then starts a background fetchAndActivate only when enough
 * time has passed since the last activating fetch and the last attempt. Because the fetch is
 * asynchronous, a getter reads whatever values are active at that moment, so newly fetched values
 * may only reach later calls.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.garranix.ripple.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Collects all Remote Config access in one place.
 */
public class RemoteConfigHelper {
    public static boolean initialized;

    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Both times start at zero, so the first call to ensureInitialized starts a fetch.
     */
    public static long lastFetchTime = 0L;
    public static long lastAttemptTime = 0L;

    public static void ensureInitialized() {
        if(!initialized) {
            FirebaseApp firebaseApp = FirebaseApp.getInstance();
            remoteConfig = FirebaseRemoteConfig.getInstance(firebaseApp);

            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            FirebaseRemoteConfigSettings remoteConfigSettings = settingsBuilder.build();
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

            // read the in-app defaults from R.xml.remote_config_defaults
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            initialized = true;
        }

        final long now = System.currentTimeMillis();
        // A failed or non-activating attempt blocks new fetches for 30 minutes (1,800,000 ms),
        // while a fetch that activated values blocks them for 12 hours (43,200,000 ms); either
        // condition alone is enough to skip.
        if ((now - lastFetchTime < 12L * 60L * 60L * 1000L) || (now - lastAttemptTime < 30L * 60L * 1000L)) {
            return;
        } else {
            remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful() && task.getResult()) {
                        // Only a fetch that activated new values advances this, so one that
                        // activated nothing falls back to the 30-minute retry gap.
                        lastFetchTime = now;
                    }
                }
            });
            // Recorded right after starting the fetch rather than on completion, so calls made
            // while it is still running do not start another one.
            lastAttemptTime = now;
        }
    }

    public static boolean isFollowAllTagsEnabled() {
        ensureInitialized();
        return remoteConfig.getBoolean("follow_all_tags_even_new_tags");
    }

    public static int getNormalDurationTtlHours() {
        ensureInitialized();
        // The long is cast to int, so a configured value outside the int range wraps around
        // instead of failing.
        return (int) remoteConfig.getLong("normal_duration_ttl_hours");
    }

    public static int getPinnedNoteTtlDays() {
        ensureInitialized();
        return (int) remoteConfig.getLong("pinned_note_ttl_days");
    }

    public static int getPointsCityPost() {
        ensureInitialized();
        return (int) remoteConfig.getLong("points_city_post");
    }

    public static int getPostReachRangeMin() {
        ensureInitialized();
        return (int) remoteConfig.getLong("post_reach_range_min");
    }
}
