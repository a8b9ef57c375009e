/*
 * Atomically updates a tally string of ratings and hearts, each with 24 hourly and 7 daily
 * colon-separated slots. doTransaction parses the current record and compares its leading id with
 * userId. If they differ, it adds to ratings (flagA) and/or hearts (flagB) in the slots that
 * AppPreferences.toTimeSlots picks for timestamp, then writes the record back with userId in
 * front. If they match, the record is written back as it was. onComplete only reads the committed
 * value.
 */
package app.pubsub;

import app.cache.RatingCounts;
import app.ripple.cache.ReplyStatsCache;
import app.util.MessageUtils;
import app.preferences.AppPreferences;

public class SettingsTransaction implements com.google.firebase.database.Transaction.Handler {
    public final boolean flagA;
    public final boolean flagB;
    public final long timestamp;
    public final String userId;

    @Override // Transaction.Handler
    public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot currentData) {
        if (!committed || currentData == null) {
            return;
        }
        String value = currentData.getValue(String.class);
    }

    public SettingsTransaction(String userId, long timestamp, boolean flagA, boolean flagB) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override // Transaction.Handler
    public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData currentData) {
        String fRecord;
        String cacheRecord = currentData.getValue(String.class);
        String postUserId = this.userId;
        long messageTimestamp = this.timestamp;
        boolean postHasPhotos = this.flagA;
        boolean postHasVideo = this.flagB;
        // These defaults form an all-zero record, so a missing or empty value starts counting from
        // zero.
        int totalRatings = 0;
        int totalHearts = 0;
        String recordUserId = "";
        String ratingsByHour = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
        String ratingsByDay = "0:0:0:0:0:0:0";
        String heartsByHour = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
        String heartsByDay = "0:0:0:0:0:0:0";
        // Record layout: userId,ratings,hearts,ratingsByHour,ratingsByDay,heartsByHour,heartsByDay
        if (cacheRecord != null && !cacheRecord.isEmpty()) {
            String[] countsParts = cacheRecord.split(",");
            // A record with fewer than seven fields is not partly parsed; every field keeps its
            // default.
            if (countsParts.length >= 7) {
                if (!countsParts[0].isEmpty()) {
                    recordUserId = countsParts[0];
                }
                // An empty field keeps its default instead of being parsed.
                if (countsParts[1].isEmpty()) {
                    totalRatings = 0;
                } else {
                    totalRatings = Integer.parseInt(countsParts[1]);
                }
                if (!countsParts[2].isEmpty()) {
                    totalHearts = Integer.parseInt(countsParts[2]);
                }
                if (!countsParts[3].isEmpty()) {
                    ratingsByHour = countsParts[3];
                }
                if (!countsParts[4].isEmpty()) {
                    ratingsByDay = countsParts[4];
                }
                if (!countsParts[5].isEmpty()) {
                    heartsByHour = countsParts[5];
                }
                if (!countsParts[6].isEmpty()) {
                    heartsByDay = countsParts[6];
                }
            }
        }
        // Comparing with the stored leading id keeps a repeat call by the same id from counting
        // twice. For example, stored "u1,3,..." with userId "u1" is written back unchanged, while
        // userId "u2" with flagA true makes ratings 4 and puts "u2" in front.
        if (!postUserId.equals(recordUserId)) {
            // The slots are computed once, so the rating and heart increments of this call land in
            // the same hour and weekday.
            RatingCounts timeGroups = AppPreferences.toTimeSlots(messageTimestamp);
            if (postHasPhotos) {
                totalRatings++;
                ratingsByHour = ReplyStatsCache.incrementHourSlot(ratingsByHour, timeGroups);
                ratingsByDay = ReplyStatsCache.incrementWeekdaySlot(ratingsByDay, timeGroups);
            }
            if (postHasVideo) {
                totalHearts++;
                heartsByHour = ReplyStatsCache.incrementHourSlot(heartsByHour, timeGroups);
                heartsByDay = ReplyStatsCache.incrementWeekdaySlot(heartsByDay, timeGroups);
            }
            StringBuilder builder = new StringBuilder().append(postUserId).append(",").append(totalRatings).append(",").append(totalHearts);
            MessageUtils.appendFour(builder, ",", ratingsByHour, ",", ratingsByDay);
            // The output keeps the seven-field order parsed above, so the next run, or a retry of
            // this one, can read it back.
            fRecord = MessageUtils.appendFourToString(builder, ",", heartsByHour, ",", heartsByDay);
        } else {
            fRecord = cacheRecord;
        }
        currentData.setValue(fRecord);
        return com.google.firebase.database.Transaction.success(currentData);
    }
}
