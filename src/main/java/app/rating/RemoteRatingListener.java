/*
 * Handles a rating delivered for a post id: copies it to rows replying to that id, passes it to
 * PostStore.updateRatingIfExists with a fixed "0,0", then broadcasts RatingUpdater's refresh
 * action. Null or empty ratings and failures do nothing.
 */
package app.rating;

import android.content.Context;
import android.content.Intent;

import app.data.store.PostStore;
import app.pubsub.PubSubHelper;

public class RemoteRatingListener implements PubSubHelper.RatingValueCallback {
    private final Context context;
    public RemoteRatingListener(Context context) {
        this.context = context;
    }
    @Override
    public void onFailure(String key) {}
    @Override
    public void onSuccess(String qid, String replyRating) {
        if (replyRating != null && !replyRating.isEmpty()) {
            RatingUpdater.applyRatingToReplies(context, qid, replyRating);
            PostStore.updateRatingIfExists(context, qid, replyRating, "0,0");
            // Notify the UI to refresh
            Intent intent = new Intent(RatingUpdater.ratingRefreshAction);
            androidx.localbroadcastmanager.content.LocalBroadcastManager
                    .getInstance(context).sendBroadcast(intent);
        }
    }
}
