/*
 * Holds a context for a stats listener; it declares no callback methods of its own.
 */
package app.ripple.profile;

import android.content.Context;

import app.pubsub.PubSubHelper;

public class ContextOnlyListener implements PubSubHelper.StatsListener {
    public final Context context;

    public ContextOnlyListener(Context ctx) {
        context = ctx;
    }
}
