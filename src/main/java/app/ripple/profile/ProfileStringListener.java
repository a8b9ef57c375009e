/*
 * Saves each non-null service name delivered by pub/sub into app preferences. A null value or a
 * failure leaves the stored name as it is.
 */
package app.ripple.profile;

import android.content.Context;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

public class ProfileStringListener implements PubSubHelper.ServiceNameCallback {
    public final Context context;

    public ProfileStringListener(Context ctx) {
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
