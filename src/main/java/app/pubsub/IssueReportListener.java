/*
 * Rebuilds the in-memory report cache from a three-level snapshot and tells local receivers how
 * many reports it now holds. On each data change AttachmentCache is emptied. Every third-level
 * leaf is then read as FirebasePubSubGetReportDetails and stored under a key made from its
 * grandparent, parent and own keys. The total is broadcast as "issues_count" with
 * PubSubHelper.updateIssuesReportedAction. Cancellation does nothing.
 */
package app.pubsub;

import android.content.Context;
import android.content.Intent;

import com.garranix.ripple.pubsub.FirebasePubSubGetReportDetails;

import app.cache.AttachmentCache;

import com.google.firebase.database.DataSnapshot;

import app.util.MessageUtils;

import java.util.Iterator;
import java.util.Objects;

public class IssueReportListener implements com.google.firebase.database.ValueEventListener {
    public final Context context;

    public IssueReportListener(Context context) {
        this.context = context;
    }

    @Override // ValueEventListener
    public void onDataChange(DataSnapshot snapshot) {
        // Evicting first makes reports deleted in the database disappear from the cache too. An
        // empty snapshot still evicts everything and then broadcasts 0.
        AttachmentCache.getInstance().cache.evictAll();
        int count = 0;
        if (snapshot.exists() && snapshot.getValue() != null) {
            Iterator<DataSnapshot> it = snapshot.getChildren().iterator();
            while (it.hasNext()) {
                // Only the third level is treated as reports; a first- or second-level child with
                // no children adds nothing.
                Iterator<DataSnapshot> it2 = ((DataSnapshot) it.next()).getChildren().iterator();
                while (it2.hasNext()) {
                    Iterator<DataSnapshot> it3 = ((DataSnapshot) it2.next()).getChildren().iterator();
                    while (it3.hasNext()) {
                        DataSnapshot leaf = (DataSnapshot) it3.next();
                        FirebasePubSubGetReportDetails data = leaf.getValue(FirebasePubSubGetReportDetails.class);
                        String reportId = leaf.getKey();
                        com.google.firebase.database.DatabaseReference parentRef = leaf.getRef().getParent();
                        Objects.requireNonNull(parentRef);
                        String userId = parentRef.getKey();
                        com.google.firebase.database.DatabaseReference parentRef2 = leaf.getRef().getParent().getParent();
                        Objects.requireNonNull(parentRef2);
                        // Builds the key "grandparentKey:parentKey:reportId". For example, a leaf
                        // at <root>/g1/u1/r7 is cached as "g1:u1:r7".
                        String reportPath = MessageUtils.concatFive(parentRef2.getKey(), ":", userId, ":", reportId);
                        // count grows by one per leaf visited, so it matches the number of entries
                        // put in this pass.
                        count++;
                        AttachmentCache.getInstance().cache.put(reportPath, data);
                    }
                }
            }
        }
        Intent return_intent = new Intent(PubSubHelper.updateIssuesReportedAction);
        return_intent.putExtra("issues_count", count);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context).sendBroadcast(return_intent);
    }

    @Override // ValueEventListener
    public void onCancelled(com.google.firebase.database.DatabaseError error) {
    }
}
