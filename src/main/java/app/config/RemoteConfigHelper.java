package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.firebase.concurrent.FirebaseExecutors;
import com.garranix.ripple.R;

import e.h.a.b.o.e_2;
import e.h.a.b.o.j_2;
import e.h.a.b.o.m_2;
import e.h.c.i0.c_2;
import e.h.c.i0.k_2;
import e.h.c.i0.l_2;
import e.h.c.i0.n_2;
import e.h.c.i_2;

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
    /**
     * Set after the first setup even when the defaults could not be parsed, so setup runs once per
     * process.
     */
    public static boolean initialized;

    public static k_2 firebaseRemoteConfig;
    /**
     * Both start at zero, so the first call fetches at once.
     */
    public static long lastFetchTime = 0L;
    public static long lastAttemptTime = 0L;

    /**
     * On first use, sets up Remote Config with the XML defaults; afterwards, starts a background
     * fetch unless throttled. Every getter calls this first.
     */
    public static void ensureInitialized() {
        if(!initialized) {
            i_2 firebaseApp = i_2.d();
            firebaseApp.b();
            firebaseRemoteConfig = firebaseApp.f.a(n_2.class).b("firebase");

            l_2.b_2 settingsBuilder = new l_2.b_2();
            l_2 remoteConfigSettings = new l_2(settingsBuilder, null);
            m_2.c(firebaseRemoteConfig.c, new e.h.c.i0.a(firebaseRemoteConfig, remoteConfigSettings));

            // read the in-app defaults from R.xml.remote_config_defaults
            Context context = firebaseRemoteConfig.a;
            HashMap<String, String> defaults = new HashMap<>();
            try {
                Resources resources = context.getResources();
                if (resources == null) {
                    Log.e("FirebaseRemoteConfig",
                            "Could not find the resources of the current context while trying to set defaults from an XML.");
                } else {
                    XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                    int eventType = xml.getEventType();
                    String currentTag = null;
                    String key = null;
                    String value = null;
                    // Expects entries shaped <entry><key>k</key><value>v</value></entry>. On a
                    // parse error, entries read before it are kept.
                    for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            currentTag = xml.getName();
                        } else if (eventType == XmlPullParser.END_TAG) {
                            if (xml.getName().equals("entry")) {
                                if (key != null && value != null) {
                                    // For a duplicate key, the later entry wins.
                                    defaults.put(key, value);
                                } else {
                                    Log.w("FirebaseRemoteConfig",
                                            "An entry in the defaults XML has an invalid key and/or value tag.");
                                }
                                // Cleared for each entry, so a missing key or value is not
                                // borrowed from the previous entry.
                                key = null;
                                value = null;
                            }
                            // Cleared at every closing tag, so whitespace text between elements is
                            // not read as a key or value.
                            currentTag = null;
                        } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                            switch (currentTag) {
                                case "key":
                                    key = xml.getText();
                                    break;
                                case "value":
                                    value = xml.getText();
                                    break;
                                default:
                                    Log.w("FirebaseRemoteConfig",
                                            "Encountered an unexpected tag while parsing the defaults XML.");
                                    break;
                            }
                        }
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
            }

            e.h.c.i0.o.k_2 defaultsContainer = null;
            try {
                Date fetchTime = e.h.c.i0.o.k_2.a;
                JSONArray emptyArray = new JSONArray();
                JSONObject emptyObject = new JSONObject();
                JSONObject configValues = new JSONObject(defaults);
                defaultsContainer = new e.h.c.i0.o.k_2(configValues, fetchTime, emptyArray, emptyObject);
            } catch (JSONException e) {
                Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
                m_2.e(null);
            }
            // Defaults are applied only when the container was built; otherwise none are set.
            if (defaultsContainer != null) {
                firebaseRemoteConfig.f.c(defaultsContainer).u(FirebaseExecutors.DirectExecutor.INSTANCE, c_2.a);
            }
            initialized = true;
        }

        // Captured before the asynchronous fetch, so a success records the time it started.
        final long now = System.currentTimeMillis();
        // Skips fetching within 12 hours (43,200,000 ms) of a successful fetch, or within 30
        // minutes (1,800,000 ms) of any attempt, so a failed fetch is retried after 30 minutes.
        if ((now - lastFetchTime < 12L * 60L * 60L * 1000L) || (now - lastAttemptTime < 30L * 60L * 1000L)) {
            return;
        } else {
            firebaseRemoteConfig.a().d(new e_2<Boolean>() {
                @Override
                public void onComplete(j_2<Boolean> task) {
                    if (task.s() && task.o()) {
                        lastFetchTime = now;
                    }
                }
            });
            // Set at once, without waiting for the result, so calls during a slow fetch start no
            // second fetch.
            lastAttemptTime = now;
        }
    }

    public static boolean isFollowAllTagsEnabled() {
        ensureInitialized();
        return firebaseRemoteConfig.c("follow_all_tags_even_new_tags");
    }

    /**
     * This and the getters below narrow the long with a plain cast, so only values within int
     * range come back unchanged.
     */
    public static int getNormalDurationTtlHours() {
        ensureInitialized();
        return (int) firebaseRemoteConfig.d("normal_duration_ttl_hours");
    }

    public static int getPinnedNoteTtlDays() {
        ensureInitialized();
        return (int) firebaseRemoteConfig.d("pinned_note_ttl_days");
    }

    public static int getPointsCityPost() {
        ensureInitialized();
        return (int) firebaseRemoteConfig.d("points_city_post");
    }

    public static int getPostReachRangeMin() {
        ensureInitialized();
        return (int) firebaseRemoteConfig.d("post_reach_range_min");
    }
}
