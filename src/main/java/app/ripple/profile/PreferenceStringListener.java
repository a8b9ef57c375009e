/*
 * Stores a fetched service name in app preferences. Null values and failures are ignored, so the
 * previously saved name is kept in those cases.
 */
package app.ripple.profile;

import android.content.Context;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

public class PreferenceStringListener implements PubSubHelper.ServiceNameCallback {
    public final Context context;

    public PreferenceStringListener(Context ctx) {
        context = ctx;
    }

    @Override
    public void onSuccess(String key, String value) {
        if(value != null) {
            AppPreferences.saveServiceName(context, value);
        }
    }

    @Override
    public void onFailure(String s) {

    }
}
