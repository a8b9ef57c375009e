package app.pubsub;

import app.label.LabelHelper;
import app.rating.RatingUpdater;
import com.garranix.ripple.ui.tabs.DisplayNotesFragment;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;
import e.h.c.u.y.b1.p.a;

/**
 * Recomputes a rating string with RatingUpdater for key, starting from "0.0,0,0,0" when nothing is
 * stored. On commit it passes the result to LabelHelper.updateRating under tag.
 */
public class LocationTransaction implements s {
    public final String key;
    public final PubSubHelper.MetaListener listener;
    public final String tag;

    @Override
    public t b(k_2 mutableData) {
        String current = a.b(mutableData.a().getValue(), String.class);
        current = (current == null || current.isEmpty()) ?
                RatingUpdater.computeRating("0.0,0,0,0", key) :
                RatingUpdater.computeRating(current, key);
        mutableData.c(current);
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String current = a.b(dataSnapshot.a_4.q.getValue(), String.class);
            if (listener != null) {
                // The listener must be a DisplayNotesFragment.RatingListener.RatingCallback, or
                // the cast fails. Uncommitted results are dropped silently.
                LabelHelper.updateRating(((DisplayNotesFragment.RatingListener.RatingCallback) listener).this$1.this$0.getContext(), tag, current);
            }
        }
    }

    public LocationTransaction(String key, PubSubHelper.MetaListener listener, String tag) {
        this.key = key;
        this.listener = listener;
        this.tag = tag;
    }
}
