/*
 * Keeps and spreads post ratings stored as strings "score,c1,c2,c3". computeRating merges count
 * deltas into stored counts and derives a 0 to 5 score from a Wilson lower bound, and
 * getRatingLabel shows that score only once enough counts exist. updateOwnerRating saves the
 * owner's string in shared preferences and feeds the count change to AppPreferences. The two apply
 * methods write a rating into post rows through PostStore, and sendRating subscribes to a post's
 * rating and runs those writes, a UI broadcast and a conversation reload on each value.
 */
package app.rating;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ixnoto.android.core.conversations.ConversationsHandler;
import app.data.store.PostStore;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;
import app.util.MessageUtils;

import org.ixnoto.android.core.ChatManager;

public class RatingUpdater {

    /**
     * Action of the local broadcast sent after rating writes; receivers must register for this
     * exact value, built from the class's simple name plus a suffix.
     */
    public static final String ratingRefreshAction =
            MessageUtils.buildKey(RatingUpdater.class.getSimpleName(), ".on_rating_refresh_update_ui");

    /**
     * Computes a rating using Wilson Score Lower Bound.
     *
     * aggregati format: "rating,aggregato1,aggregato2,aggregato3"
     * eventi_rating format: "delta1,delta2,delta3", added to the three aggregates
     *
     * Returns: "new_rating,aggregato1,aggregato2,aggregato3"
     **/
    public static String computeRating(String aggregati, String eventi_rating) {

        // Only the first three deltas are read; with fewer than three, all deltas stay zero, and a
        // non-numeric part throws NumberFormatException.
        String[] eventi = eventi_rating.split(",");

        int newAgg1Count = 0;
        int newAgg2Count = 0;
        int newAgg3Count = 0;

        if (eventi.length >= 3) {
            newAgg1Count = Integer.parseInt(eventi[0]);
            newAgg2Count = Integer.parseInt(eventi[1]);
            newAgg3Count = Integer.parseInt(eventi[2]);
        }

        // Index 0 holds the old score and is ignored, since the score is recomputed from counts
        // alone; a string without exactly four parts counts as all zeros.
        String[] segmenti = aggregati.split(",");

        int currentAgg1Count = 0;
        int currentAgg2Count = 0;
        int currentAgg3Count = 0;

        if (segmenti.length == 4) {
            currentAgg1Count = Integer.parseInt(segmenti[1]);
            currentAgg2Count = Integer.parseInt(segmenti[2]);
            currentAgg3Count = Integer.parseInt(segmenti[3]);
        }

        // A negative delta can lower a count, but each merged count is clamped at zero, e.g.
        // current 2 plus delta -5 gives 0.
        int mergedAgg1Count = currentAgg1Count + newAgg1Count;
        if (mergedAgg1Count < 0) mergedAgg1Count = 0;

        int mergedAgg2Count = currentAgg2Count + newAgg2Count;
        if (mergedAgg2Count < 0) mergedAgg2Count = 0;

        int mergedAgg3Count = currentAgg3Count + newAgg3Count;
        if (mergedAgg3Count < 0) mergedAgg3Count = 0;

        // Wilson Score Lower Bound
        double z2 = 3.8415999999999997; // squared Z-score for 95% confidence (1.96^2)
        int prior = 10; // pseudo-count added to the positives and to the total
        // Integer division weighs the second count at a third and truncates, so 2 adds nothing and
        // 7 adds 2.
        int agg2Weighted = mergedAgg2Count / 3;

        // The first count plus the prior is the success count; d adds the weighted second count
        // and the third count to it, so those only lower p.
        int numerator = prior + mergedAgg1Count;
        int d = agg2Weighted + mergedAgg1Count + mergedAgg3Count + prior;

        double result;

        if (d == 0) {
            result = 0.0;
        } else {
            // For merged counts 5,3,1: weighted second 1, numerator 15, d 17, p 0.882, error
            // 0.190, spacing 0.113, result (0.882 + 0.113 - 0.190) / 1.226 = 0.657.
            double p = numerator * 1.0 / d;
            double error = Math.sqrt((z2 / (double) (4 * d) + p * (1.0 - p)) / d) * 1.96;
            double spacing = (z2 / (double) (2 * d));
            result = (p + spacing - error) / (1.0 + z2 / (double) d);
        }

        // Scale to star rating and round to 1 decimal place
        result *= 5.0;
        // pow is 10, so rounding keeps one decimal: 0.657 * 5 = 3.28 becomes 3.3, and events 5,3,1
        // on zero counts return 3.3,5,3,1.
        double pow = (int) Math.pow(10, 1);
        double roundedRating = Math.round(result * pow) / pow;
        String new_rating = roundedRating + "";

        String new_segmenti = mergedAgg1Count + "," + mergedAgg2Count + "," + mergedAgg3Count;
        return new_rating + "," + new_segmenti;
    }

    /**
     * ownerRating must be non-null; the count change is pushed before the string is saved, so the
     * saved value is the baseline for the next call.
     */
    public static void updateOwnerRating(Context context, String ownerRating) {
        // 1. Prima di salvarlo comparare il valore vecchio con quello nuovo
        String finalOwnerRating = ownerRating;
        // Defaults to 0.0,0,0,0 when nothing is stored, so the first real rating is diffed against
        // zero counts.
        String oldOwnerRating = getOwnerRating(context);
        // An unchanged string skips the total adjustment but is still saved below.
        if (!oldOwnerRating.equals(finalOwnerRating)) {

            String[] oldSegmenti = oldOwnerRating.split(",");
            int oldAggregati = 0;
            int oldAgg2 = 0;
            int oldAgg3 = 0;
            if (oldSegmenti.length == 4) {
                oldAggregati = Integer.parseInt(oldSegmenti[1]);
                oldAgg2 = Integer.parseInt(oldSegmenti[2]);
                oldAgg3 = Integer.parseInt(oldSegmenti[3]);
            }


            String[] newSegmenti = finalOwnerRating.split(",");
            int newAggregati = 0;
            int newAgg2 = 0;
            int newAgg3 = 0;
            if (newSegmenti.length == 4) {
                newAggregati = Integer.parseInt(newSegmenti[1]);
                newAgg2 = Integer.parseInt(newSegmenti[2]);
                newAgg3 = Integer.parseInt(newSegmenti[3]);
            }


            int diffAgg1 = newAggregati - oldAggregati;
            int diffAgg3 = newAgg3 - oldAgg3;
            // Net change is the first count's rise minus the third count's rise, with the second
            // left out; a string without four parts reads as zeros. Old 0.0,0,0,0 to new 3.3,5,3,1
            // gives 5 - 1 = 4.
            int deltaCC = diffAgg1 - diffAgg3;

            AppPreferences.adjustRatingTotal(context, deltaCC);
        }

        // 2. Salva localmente
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("owner_rating", finalOwnerRating);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Finds rows whose reply_to equals qid and writes replyRating to each through PostStore; a
     * null cursor or no match writes nothing.
     */
    public static void applyRatingToReplies(Context context, String qid, String replyRating) {
        // Keyed by row id, so a repeated id keeps one entry, in newest-update-first query order.
        LinkedHashMap<Integer, String> ownPosts = new LinkedHashMap<>();
        String[] projection = new String[] {"title", "_id"};

        String selection = "reply_to = ?";
        String[] selectionArgs = new String[] {qid};

        String sortOrder = "last_update_time DESC";

        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, sortOrder);

        // All rows are read and the cursor closed in finally before any update runs; ids of zero
        // or below are skipped afterwards.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int tot = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < tot; i++) {

                        String fp = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        int idx = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        ownPosts.put(idx, fp);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        for (Map.Entry<Integer, String> entry : ownPosts.entrySet()) {
            int idx =  entry.getKey();
            if (idx > 0)
                PostStore.updateOwnerRating(context, idx, replyRating);

        }
    }

    /**
     * Shows the score only once the three counts sum to at least 10: 3.3,5,3,1 sums to 9 and gives
     * New, while 3.3,5,3,2 gives 3.3; strings without four parts also give New.
     */
    public static String getRatingLabel(String rating) {
        String[] parts = rating.split(",");
        if (parts.length == 4) {
            String score = parts[0];
            int agg1 = Integer.parseInt(parts[1]);
            int agg2 = Integer.parseInt(parts[2]);
            int agg3 = Integer.parseInt(parts[3]);

            if (agg1 + agg2 + agg3 >= 10) {
                return score;
            }
        }
        return "New";
    }

    public static String getOwnerRating(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        return sharedPref.getString("owner_rating", "0.0,0,0,0");
    }

    /**
     * Observes the rating of the given post. When a value arrives, it
     * propagates the rating to all replies, stores it, updates the UI
     * and reloads the conversations.
     */
    public static void sendRating(Context context, String qid) {
        // A null or empty qid registers nothing.
        if (qid != null && !qid.isEmpty()) {
            PubSubHelper.observeRating(qid, new PubSubHelper.RatingValueCallback() {
                @Override
                public void onSuccess(String idValue, String utenteRating) {
                    // Runs on each value delivered; the callback's idValue, not qid, keys the
                    // writes.
                    if (utenteRating != null && !utenteRating.isEmpty()) {
                        applyRatingToReplies(context, idValue, utenteRating);
                        // Replies are updated before the post's own rating is saved with a fixed
                        // 0,0 argument, and the broadcast follows both writes so the UI reads
                        // updated rows.
                        PostStore.saveRating(context, idValue, utenteRating, "0,0");
                        // Notify the UI to refresh
                        Intent intent = new Intent(RatingUpdater.ratingRefreshAction);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager
                                .getInstance(context).sendBroadcast(intent);
                        // Reload the conversations
                        ConversationsHandler repo = ChatManager
                                .getInstance().getConversationsHandler();
                        // Reload runs only when ChatManager has a conversations handler.
                        if (repo != null) {
                            repo.reload(null, null);
                        }
                    }
                }
                @Override
                public void onFailure(String idValue) {}
            });
        }
    }

    /**
     * Applies the given rating to every post returned by
     * {@link PostStore#getOwnedPostTitles(Context)}.
     */
    public static void applyRatingToAllReplies(Context context, String rating) {
        // Unlike applyRatingToReplies, the ids come from PostStore rather than a reply_to query;
        // ids of zero or below are skipped.
        Map<Integer, String> ownPosts = PostStore.getOwnedPostTitles(context);
        for (Map.Entry<Integer, String> entry : ownPosts.entrySet()) {
            int idx = entry.getKey();
            if (idx > 0) {
                PostStore.updateOwnerRating(context, idx, rating);
            }
        }
    }
}
