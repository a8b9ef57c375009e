/*
 * Forwards an integer counter read once from a node to a PresenceCounter by calling
 * recordPresence(nodeName, count). A missing or null value is reported as 0 rather than skipped,
 * so each data change gives the callback exactly one report. A cancelled read reports nothing
 * back.
 */
package app.pubsub;

import app.location.presence.PresenceUpdater;

/**
 * Reads an integer count at nodeName and hands it to the callback, which must be a
 * PresenceCounter or the cast throws.
 */
public class CountCallbackListener implements com.google.firebase.database.ValueEventListener {
    public final PubSubHelper.TransactionHandler callback;
    public final String nodeName;

    public CountCallbackListener(PubSubHelper.TransactionHandler callback, String nodeName) {
        this.callback = callback;
        this.nodeName = nodeName;
    }

    @Override // ValueEventListener
    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
        // Starting at 0 lets the else branch report zero for an absent node.
        int count = 0;
        if (snapshot.exists() && snapshot.getValue() != null) {
            // Firebase converts the stored number; for example, a stored 3 is reported as count 3.
            count = snapshot.getValue(Integer.class).intValue();
            PubSubHelper.TransactionHandler transactionHandler = this.callback;
            // With a null callback the read still happens but has no effect.
            if (transactionHandler != null) {
                String str = this.nodeName;
                ((PresenceCounter) transactionHandler).recordPresence(str, count);
            }
        } else {
            PubSubHelper.TransactionHandler transactionHandler2 = this.callback;
            if (transactionHandler2 != null) {
                String str2 = this.nodeName;
                ((PresenceCounter) transactionHandler2).recordPresence(str2, count);
            }
        }
    }

    @Override // ValueEventListener
    public void onCancelled(com.google.firebase.database.DatabaseError error) {
        PubSubHelper.TransactionHandler transactionHandler = this.callback;
        if (transactionHandler != null) {
            // The listener is read through the same PresenceCounter cast, so the callback type
            // rule also holds in the cancelled path.
            PubSubHelper.PostListener presenceListener = ((PresenceCounter) transactionHandler).listener;
            if (presenceListener != null) {
                // Only casts the listener; the result is not used.
                PubSubHelper.PostListener countListener = (PresenceUpdater.CountCallback) presenceListener;
            }
        }
    }
}
