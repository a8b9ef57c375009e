package app.pubsub;

import com.garranix.ripple.service.UpdatesForegroundService;

import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.u;

import java.util.Objects;

/**
 * Passes a single read result for tag to the service's channel callback.
 */
public class ForegroundUpdateCallback implements u {
    public final PubSubHelper.ChannelListener callback;
    public final String tag;

    public ForegroundUpdateCallback(PubSubHelper.ChannelListener callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void a(d_2 databaseError) {
        if (callback != null) {
            Objects.requireNonNull((UpdatesForegroundService.ChannelCallback) callback);
        }
    }

    @Override
    public void b(c_2 currentData) {
        // If either check fails, the callback still gets a call with null data, so it always hears
        // back for tag.
        if (currentData.a() && currentData.d() != null) {
            String data = e.h.c.u.y.b1.p.a.b(currentData.a_4.q.getValue(), String.class);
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
