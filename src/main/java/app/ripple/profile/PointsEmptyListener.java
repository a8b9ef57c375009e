/*
 * Holds a context for a batch listener; it declares no callback methods of its own.
 */
package app.ripple.profile;

import android.content.Context;

import app.pubsub.PubSubHelper;

public class PointsEmptyListener implements PubSubHelper.BatchListener {
    public final Context context;

    public PointsEmptyListener(Context ctx) {
        context = ctx;
    }
}
