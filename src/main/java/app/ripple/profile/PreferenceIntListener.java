/*
 * Saves each successful count result as the local points total in app preferences; a failure does
 * nothing, so the previous total stays stored.
 */
package app.ripple.profile;

import android.content.Context;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

public class PreferenceIntListener implements PubSubHelper.CountCallback {
    public final Context context;

    public PreferenceIntListener(Context ctx) {
        context = ctx;
    }

    @Override
    public void onSuccess(String key, int points) {
        AppPreferences.savePoints(context, points);
    }

    @Override
    public void onFailure(String s) {

    }
}
