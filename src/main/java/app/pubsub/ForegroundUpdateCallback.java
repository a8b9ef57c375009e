/*
 * Listens for values at a database location and forwards each one, together with tag, to the
 * callback. The callback is cast to UpdatesForegroundService.ChannelCallback, so any other
 * ChannelListener fails with ClassCastException.
 */
package app.pubsub;

import com.garranix.ripple.service.UpdatesForegroundService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class ForegroundUpdateCallback implements ValueEventListener {
    public final PubSubHelper.ChannelListener callback;
    public final String tag;

    public ForegroundUpdateCallback(PubSubHelper.ChannelListener callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (callback != null) {
            Objects.requireNonNull((UpdatesForegroundService.ChannelCallback) callback);
        }
    }

    @Override
    public void onDataChange(DataSnapshot currentData) {
        // A missing node and a null value are both passed on as null, so the callback cannot tell
        // them apart.
        if (currentData.exists() && currentData.getValue() != null) {
            String data = currentData.getValue(String.class);
            if (callback != null) {
                ((UpdatesForegroundService.ChannelCallback)callback).onResultData(tag, data);
            }
        } else {
            if (callback != null) {
                ((UpdatesForegroundService.ChannelCallback)callback).onResultData(tag, null);
            }
        }
    }
}
