package app.pubsub;

import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;
import e.h.c.u.y.b1.p.a;

/**
 * Adds item to a comma-separated string or removes it. For example, "a,b" plus "c" gives "a,b,c",
 * and "a, b ,c" minus "b" gives "a,c".
 */
public class ListToggleTransaction implements s {
    public final boolean add;
    public final String item;
    public final PubSubHelper.UserNameCallback listener;
    public final String key;

    @Override
    public t b(k_2 mutableData) {
        String current = a.b(mutableData.a().getValue(), String.class);
        String updated = "";
        // With nothing stored, adding writes just the item and removing writes an empty string.
        if (current == null || current.isEmpty()) {
            if (add) updated = item;
        } else {
            if (add) {
                if (!current.contains(item)) updated = current + "," + item;
                else updated = current;
            } else {
                if (current.contains(item)) {
                    String[] items = current.split(",");
                    for (int i = 0; i < items.length; i++) {
                        // Entries are trimmed, so spaces around commas disappear from the
                        // rewritten list.
                        items[i] = items[i].trim();
                        if (!items[i].equals(item)) {
                            if (updated.isEmpty()) {
                                updated += items[i];
                            } else {
                                updated += "," + items[i];
                            }
                        }
                    }
                } else {
                    updated = current;
                }
            }
        }
        mutableData.c(updated);
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String updated = a.b(dataSnapshot.a_4.q.getValue(), String.class);
            if (listener != null) listener.onResult(key, updated);
        } else {
            if (listener != null) listener.onFailure(key);
        }
    }

    public ListToggleTransaction(boolean add, String item, PubSubHelper.UserNameCallback listener, String key) {
        this.add = add;
        this.item = item;
        this.listener = listener;
        this.key = key;
    }
}
