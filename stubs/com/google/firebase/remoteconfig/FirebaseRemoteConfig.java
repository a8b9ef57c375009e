// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): there is no server, so
// the values are the in-app defaults, read from the app's XML resource of
// <entry><key>..</key><value>..</value></entry> elements.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Adds the key/value entries of the XML resource to the defaults. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser xml = app.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = xml.getText();
                    } else if (tag.equals("value")) {
                        value = xml.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (xml.getName().equals("entry") && key != null && value != null) {
                        read.put(key, value);
                    }
                    if (xml.getName().equals("entry")) {
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults XML", e);
            return Tasks.forException(e);
        }
        synchronized (defaults) {
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /** Adds the given key/value pairs to the defaults (values kept as their text). */
    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Nothing is fetched, so nothing new is activated: the result is false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }

    /** "1", "true", "t", "yes", "y" and "on" (any case) are true; anything else is false. */
    public boolean getBoolean(String key) {
        String v = value(key);
        return v != null && v.trim().toLowerCase().matches("1|true|t|yes|y|on");
    }

    /** 0 when the key is missing or its value is not a whole number. */
    public long getLong(String key) {
        String v = value(key);
        try {
            return v == null ? 0L : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The default's text, or "" when the key is missing. */
    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    /** 0 when the key is missing or its value is not a number. */
    public double getDouble(String key) {
        String v = value(key);
        try {
            return v == null ? 0D : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0D;
        }
    }
}
