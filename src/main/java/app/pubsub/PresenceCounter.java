/*
 * Adds up presence counts reported for several locations, keeping the running state in static
 * PubSubHelper fields that every instance shares. Each recordPresence call stores its count under
 * key and bumps the shared counters. The call that brings the number of reports to targetCount
 * saves the total in the app's private preferences and sends a local broadcast.
 */
package app.pubsub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garranix.ripple.R;

import app.location.presence.PresenceUpdater;

public class PresenceCounter implements PubSubHelper.TransactionHandler {
    public final PubSubHelper.PostListener listener;
    public final int targetCount;

    public PresenceCounter(int targetCount, PubSubHelper.PostListener listener) {
        this.targetCount = targetCount;
        this.listener = listener;
    }

    public void recordPresence(String key, int presenceCount) {
        PubSubHelper.counts.put(key, presenceCount);
        int numberOfLocations = ++PubSubHelper.activeCount;
        // A running sum across calls: counts 3, 5 and 2 with targetCount 3 store 10 on the third
        // call. A repeated key still counts again toward both counters.
        int total = PubSubHelper.pendingCount = PubSubHelper.pendingCount + presenceCount;

        // once every location has reported, store the total and tell local receivers
        if (numberOfLocations == targetCount && listener != null) {
            PresenceUpdater.CountCallback callback = (PresenceUpdater.CountCallback) listener;
            Context context = callback.context;
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.ripple_store),
                    Context.MODE_PRIVATE).edit();
            editor.putInt("local_presence_count", total);
            editor.apply();
            Intent intent = new Intent(PresenceUpdater.UPDATED_PRESENCE_AREA_COUNT);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(callback.context).sendBroadcast(intent);
        }
    }
}
