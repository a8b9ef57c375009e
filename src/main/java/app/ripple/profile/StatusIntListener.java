/*
 * On each successful count result, writes that value as the points total in app preferences;
 * failures are ignored and change nothing stored.
 */
package app.ripple.profile;

import android.content.Context;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

public class StatusIntListener implements PubSubHelper.CountCallback {
    public final Context context;

    public StatusIntListener(Context ctx) {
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
