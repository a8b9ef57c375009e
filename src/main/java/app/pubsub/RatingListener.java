/*
 * Reads a user's rating string once and hands it to a RatingValueCallback. If the value is missing
 * or null, it seeds users/<userId>/rating with "0.0,0,0,0" and reports that same default, so
 * success always delivers a four-field string. A cancelled read reports onFailure with the user
 * id.
 */
package app.pubsub;

public class RatingListener implements com.google.firebase.database.ValueEventListener {
    public final PubSubHelper.RatingValueCallback ratingCallback;
    public final String userId;

    public RatingListener(PubSubHelper.RatingValueCallback callback, String userId) {
        this.ratingCallback = callback;
        this.userId = userId;
    }

    @Override // ValueEventListener
    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
        if (snapshot.exists() && snapshot.getValue() != null) {
            // The stored string is passed on unchanged; its fields are not parsed or checked here.
            String rating = snapshot.getValue(String.class);
            PubSubHelper.RatingValueCallback ratingValueCallback = this.ratingCallback;
            if (ratingValueCallback != null) {
                ratingValueCallback.onSuccess(this.userId, rating);
                return;
            }
            return;
        }
        // The default is written under PubSubHelper.rootRef whatever node was read, and the
        // callback below does not wait for the write to finish.
        com.google.firebase.database.DatabaseReference userRef = PubSubHelper.rootRef.child("users").child(this.userId).child("rating");
        userRef.setValue("0.0,0,0,0");
        PubSubHelper.RatingValueCallback ratingValueCallback2 = this.ratingCallback;
        if (ratingValueCallback2 != null) {
            ratingValueCallback2.onSuccess(this.userId, "0.0,0,0,0");
        }
    }

    @Override // ValueEventListener
    public void onCancelled(com.google.firebase.database.DatabaseError error) {
        PubSubHelper.RatingValueCallback ratingValueCallback = this.ratingCallback;
        if (ratingValueCallback == null) {
            return;
        }
        ratingValueCallback.onFailure(this.userId);
    }
}
