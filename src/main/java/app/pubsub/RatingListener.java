package app.pubsub;

public class RatingListener implements e.h.c.u.u {
    public final PubSubHelper.RatingValueCallback ratingCallback;
    public final String userId;

    public RatingListener(PubSubHelper.RatingValueCallback callback, String userId) {
        this.ratingCallback = callback;
        this.userId = userId;
    }

    @Override // e.h.c.u.u
    public void b(e.h.c.u.c_2 snapshot) {
        if (snapshot.a() && snapshot.d() != null) {
            Object value = snapshot.a_4.q.getValue();
            String rating = e.h.c.u.y.b1.p.a.b(value, String.class);
            PubSubHelper.RatingValueCallback ratingValueCallback = this.ratingCallback;
            if (ratingValueCallback != null) {
                ratingValueCallback.onRatingLoaded(this.userId, rating);
                return;
            }
            return;
        }
        // A missing node or null value is seeded with "0.0,0,0,0" under users/<userId>/rating, and
        // the callback gets that default at once without waiting for the write.
        e.h.c.u.e_2 userRef = PubSubHelper.rootRef.k("users").k(this.userId).k("rating");
        userRef.s("0.0,0,0,0", e.h.c.u.a0.p.b(userRef.b, null), null);
        PubSubHelper.RatingValueCallback ratingValueCallback2 = this.ratingCallback;
        if (ratingValueCallback2 != null) {
            ratingValueCallback2.onRatingLoaded(this.userId, "0.0,0,0,0");
        }
    }

    @Override // e.h.c.u.u
    public void a(e.h.c.u.d_2 error) {
        // Errors report cancellation, not a default rating.
        PubSubHelper.RatingValueCallback ratingValueCallback = this.ratingCallback;
        if (ratingValueCallback == null) {
            return;
        }
        ratingValueCallback.onRatingCancelled(this.userId);
    }
}
