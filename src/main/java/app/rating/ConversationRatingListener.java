package app.rating;

import android.content.Context;
import android.content.Intent;

import app.pubsub.PubSubHelper;

/**
 * Implementation of RatingValueCallback.
 * After the local rating is received:
 * - Updates the local rating
 * - Propagates the rating to the owned posts
 * - Refreshes the UI
 */
public class ConversationRatingListener implements PubSubHelper.RatingValueCallback {
    private final Context context;
    public ConversationRatingListener(Context context) {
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
