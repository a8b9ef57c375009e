package app.rating;

import android.content.Context;
import android.content.Intent;

import app.pubsub.PubSubHelper;

/**
 * Implementation of RatingValueCallback for the local rating.
 * When a rating arrives, it stores it, propagates it to the owned posts
 * and triggers the UI update.
 */
public class LocalRatingListener implements PubSubHelper.RatingValueCallback {
    private final Context context;
    public LocalRatingListener(Context context) {
        this.context = context;
    }
    /**
     * Removals are ignored, so the last stored rating stays in place.
     */
    @Override
    public void onFailure(String key) {}
    @Override
    public void onSuccess(String key, String utenteRating) {
        // Null or empty values do nothing: there is no store, no propagation and no broadcast.
        if (utenteRating != null && !utenteRating.isEmpty()) {
            // The owner rating is saved first, then copied to owned posts. The broadcast comes
            // last so the UI reads the updated values.
            RatingUpdater.updateOwnerRating(context, utenteRating);
            RatingUpdater.applyRatingToAllReplies(context, utenteRating);
            // Notify the UI to refresh
            Intent intent = new Intent(RatingUpdater.ratingRefreshAction);
            androidx.localbroadcastmanager.content.LocalBroadcastManager
                    .getInstance(context).sendBroadcast(intent);
        }
    }
}
