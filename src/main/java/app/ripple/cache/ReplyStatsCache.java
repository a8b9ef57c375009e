/*
 * Aggregates a month's reply analytics rows from a content provider into one SummaryStats of
 * totals and count strings, and formats one post's active analytics row as a comma-separated
 * summary. loadStats queries every row for a month and folds each into overall, owner-only and
 * per-label tallies through the increment and add helpers, then memoizes the result in statsCache
 * keyed by month. getActiveSummary and getPassiveSummary load a post record through PostStore and
 * look up its active row with findVersionRow; with no record or no row they fall back to a fresh
 * push id and zero counts. Slot strings are fixed-length colon lists (24 hourly, 7 weekday, 7
 * distance buckets), while label counts are comma-joined label:count pairs whose order follows
 * HashMap iteration.
 */
package app.ripple.cache;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.cache.PushIdGenerator;
import app.cache.RatingCounts;
import app.cache.RippleUtil;
import app.preferences.AppPreferences;
import app.data.store.PostStore;

import java.util.HashMap;
import java.util.Map;

public class ReplyStatsCache {
    /**
     * Per-label tallies kept inside SummaryStats; created with zeroed slot strings and updated
     * only through updateLabelStats, so every slot string keeps its 24 or 7 entries.
     */
    public static class LabelStats {
        public int count;
        public String hourCounts;
        public String weekdayCounts;
        public String distanceCounts;
        public int replyCount;
        public String replyAcrossDay;
        public String replyAcrossWeek;
        public int replyGroupCount;
        public String replyGroupAcrossDay;
        public String replyGroupAcrossWeek;
        public String combinedAcrossDay;
        public String combinedAcrossWeek;
    }

    /**
     * Result of loadStats: integer totals plus colon-separated slot strings (24 hourly, 7 weekday,
     * 7 distance buckets) and comma-separated label:count strings. Fields prefixed owner only
     * count rows whose is_owner column is 1.
     */
    public static class SummaryStats {
        public int totalCount;
        public String hourCounts;
        public String weekdayCounts;
        public String distanceCounts;
        public String labelCounts;
        public HashMap<String, LabelStats> labelStats;
        public int repliedCount;
        public int ownerCount;
        public int ownerRepliedCount;
        public String ownerHourCounts;
        public String ownerWeekdayCounts;
        public String ownerDistanceCounts;
        public String ownerLabelCounts;
        public HashMap<String, LabelStats> ownerLabelStats;
        public int replyCount;
        public String replyAcrossDay;
        public String replyAcrossWeek;
        public String replyLabelCounts;
        public int replyGroupCount;
        public String replyGroupAcrossDay;
        public String replyGroupAcrossWeek;
        public String replyGroupLabelCounts;
        public String combinedAcrossDay;
        public String combinedAcrossWeek;
        public String combinedLabelCounts;
        public int ownerReplyCount;
        public String ownerReplyAcrossDay;
        public String ownerReplyAcrossWeek;
        public String ownerReplyLabelCounts;

    }

    /**
     * One analytics row as read by loadStats or findVersionRow; the slot strings are copied
     * straight from the provider columns and are expected in the same colon format as the zero
     * strings.
     */
    public static class VersionRow {
        public int rowId;
        public String replyVersionId;
        public int isOwner;
        public int epochHour;
        public String labels;
        public int distance;

        public int replyToCount;
        public String replyToAcrossDay;
        public String replyToAcrossWeek;

        public int replyGroupCount;
        public String replyGroupAcrossDay;
        public String replyGroupAcrossWeek;
    }

    /**
     * Shared across all callers for the process lifetime; an entry is replaced only when loadStats
     * runs with forceRefresh or the month is not yet present.
     */
    public static HashMap<Integer, SummaryStats> statsCache = new HashMap<>();

    /**
     * Returns the cached stats object itself, not a copy, so changes a caller makes to it show up
     * for every later caller of the same month until a forced refresh.
     */
    public static SummaryStats loadStats(Context context, int epochMonth, boolean forceRefresh) {
        if (statsCache.containsKey(epochMonth) && !forceRefresh) {
            return statsCache.get(epochMonth);
        }
        String[] projection = new String[]{
                "_id",
                "start_version_id",
                "curr_version_id",
                "reply_version_id",
                "is_owner",
                "is_active",
                "epoch_month",
                "epoch_hour",
                "labels",
                "distance",
                "share_latitude",
                "share_longitude",
                "reply_to_count",
                "reply_to_across_day",
                "reply_to_across_week",
                "reply_group_count",
                "reply_group_across_day",
                "reply_group_across_week",
        };
        // Restricts the query to rows of the requested month; the month is passed as a bound
        // argument rather than concatenated into the selection.
        String selection = "epoch_month = ?";
        String[] selectionArgs = new String[]{
                Integer.toString(epochMonth)
        };
        Cursor scoCur = context.getContentResolver().query(CustomContentProvider.ANALYTICS_URI, projection, selection, selectionArgs, null);
        // create and initialize an object to return
        SummaryStats stats = new SummaryStats();
        stats.totalCount = 0;
        stats.repliedCount = 0;
        // 24 zero slots for hourly counts and 7 for weekday counts; incrementHourSlot and
        // incrementWeekdaySlot index into these, so their lengths must not change.
        final String HOURLY_ZERO_COUNTS = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
        final String DAILY_ZERO_COUNTS = "0:0:0:0:0:0:0";
        stats.hourCounts = HOURLY_ZERO_COUNTS;
        stats.weekdayCounts = DAILY_ZERO_COUNTS;
        // Seven buckets, one for each range chosen in incrementDistanceBucket.
        stats.distanceCounts = "0:0:0:0:0:0:0";
        // Empty label strings are handled by addLabelCounts and sumCountMaps as "no labels yet".
        stats.labelCounts = "";
        stats.labelStats = new HashMap<>();
        stats.ownerCount = 0;
        stats.ownerRepliedCount = 0;
        stats.ownerHourCounts = HOURLY_ZERO_COUNTS;
        stats.ownerWeekdayCounts = DAILY_ZERO_COUNTS;
        stats.ownerDistanceCounts = "0:0:0:0:0:0:0";
        stats.ownerLabelCounts = "";
        stats.ownerLabelStats = new HashMap<>();
        stats.replyCount = 0;
        stats.replyAcrossDay = HOURLY_ZERO_COUNTS;
        stats.replyAcrossWeek = DAILY_ZERO_COUNTS;
        stats.replyLabelCounts = "";
        stats.replyGroupCount = 0;
        stats.replyGroupAcrossDay = HOURLY_ZERO_COUNTS;
        stats.replyGroupAcrossWeek = DAILY_ZERO_COUNTS;
        stats.replyGroupLabelCounts = "";
        stats.combinedAcrossDay = HOURLY_ZERO_COUNTS;
        stats.combinedAcrossWeek = DAILY_ZERO_COUNTS;
        stats.combinedLabelCounts = "";
        stats.ownerReplyCount = 0;
        stats.ownerReplyAcrossDay = HOURLY_ZERO_COUNTS;
        stats.ownerReplyAcrossWeek = DAILY_ZERO_COUNTS;
        stats.ownerReplyLabelCounts = "";

        // check that cursor returned a valid result list
        try {
        // moveToFirst returns false on an empty result, so a month with no rows leaves every field
        // at its zero value, and that zeroed object is still cached below.
        if (scoCur != null && scoCur.moveToFirst()) {
            int numRows = scoCur.getCount();
            scoCur.moveToFirst();
            // A single VersionRow is reused and overwritten for each row; this works because
            // updateLabelStats reads its fields immediately and keeps no reference to it.
            VersionRow v = new VersionRow();
            for (int i = 0; i < numRows; i++) {
                v.rowId = scoCur.getInt(scoCur.getColumnIndexOrThrow("_id"));
                String startVersionId = scoCur.getString(scoCur.getColumnIndexOrThrow("start_version_id"));
                String currVersionId = scoCur.getString(scoCur.getColumnIndexOrThrow("curr_version_id"));
                v.replyVersionId = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_version_id"));
                v.isOwner = scoCur.getInt(scoCur.getColumnIndexOrThrow("is_owner"));
                int isCurrent = scoCur.getInt(scoCur.getColumnIndexOrThrow("is_active"));
                int epochMonthAgain = scoCur.getInt(scoCur.getColumnIndexOrThrow("epoch_month"));
                v.epochHour = scoCur.getInt(scoCur.getColumnIndexOrThrow("epoch_hour"));
                v.labels = scoCur.getString(scoCur.getColumnIndexOrThrow("labels"));
                v.distance = scoCur.getInt(scoCur.getColumnIndexOrThrow("distance"));
                double latitude = scoCur.getDouble(scoCur.getColumnIndexOrThrow("share_latitude"));
                double longitude = scoCur.getDouble(scoCur.getColumnIndexOrThrow("share_longitude"));
                v.replyToCount = scoCur.getInt(scoCur.getColumnIndexOrThrow("reply_to_count"));
                v.replyToAcrossDay = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_to_across_day"));
                v.replyToAcrossWeek = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_to_across_week"));
                v.replyGroupCount = scoCur.getInt(scoCur.getColumnIndexOrThrow("reply_group_count"));
                v.replyGroupAcrossDay = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_group_across_day"));
                v.replyGroupAcrossWeek = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_group_across_week"));

                // epochHour is widened to long before multiplying so large hour counts do not
                // overflow int; for example epochHour 2 becomes 7,200,000 ms.
                long replyEpochMillis = ((long) (v.epochHour)) * 60 * 60 * 1000;
                RatingCounts creationTime = AppPreferences.toTimeSlots(replyEpochMillis);
                stats.totalCount += 1;
                // A row counts as replied when it has at least one reply of either kind, so a row
                // with both kinds still adds only one.
                if ((v.replyToCount > 0) || (v.replyGroupCount > 0)) {
                    stats.repliedCount += 1;
                }
                stats.hourCounts = incrementHourSlot(stats.hourCounts, creationTime);
                stats.weekdayCounts = incrementWeekdaySlot(stats.weekdayCounts, creationTime);
                stats.distanceCounts = incrementDistanceBucket(stats.distanceCounts, v.distance);
                stats.labelCounts = addLabelCounts(stats.labelCounts, v.labels, 1);
                // Each comma-separated label gets its own LabelStats entry, so a row tagged "a,b"
                // is tallied under both a and b.
                String[] labelsArray = v.labels.split(",");
                for (int k = 0; k < labelsArray.length; k++) {
                    LabelStats labelStats = stats.labelStats.get(labelsArray[k]);
                    // updateLabelStats creates the entry on first sight of a label and returns it;
                    // the put stores that new object for later rows.
                    labelStats = updateLabelStats(labelStats, labelsArray[k], creationTime, v);
                    stats.labelStats.put(labelsArray[k], labelStats);
                }
                // Owner rows are counted twice, once in the overall fields above and once in these
                // owner fields.
                if (v.isOwner == 1) {
                    stats.ownerCount += 1;
                    if ((v.replyToCount > 0) || (v.replyGroupCount > 0)) {
                        stats.ownerRepliedCount += 1;
                    }
                    stats.ownerHourCounts = incrementHourSlot(stats.ownerHourCounts, creationTime);
                    stats.ownerWeekdayCounts = incrementWeekdaySlot(stats.ownerWeekdayCounts, creationTime);
                    stats.ownerDistanceCounts = incrementDistanceBucket(stats.ownerDistanceCounts, v.distance);
                    stats.ownerLabelCounts = addLabelCounts(stats.ownerLabelCounts, v.labels, 1);
                    String[] ownerLabelsArray = v.labels.split(",");
                    for (int k = 0; k < ownerLabelsArray.length; k++) {
                        LabelStats ownerLabelStats = stats.ownerLabelStats.get(ownerLabelsArray[k]);
                        ownerLabelStats = updateLabelStats(ownerLabelStats, ownerLabelsArray[k], creationTime, v);
                        stats.ownerLabelStats.put(ownerLabelsArray[k], ownerLabelStats);
                    }
                    // Owner reply fields merge both reply kinds: reply_to and reply_group counts,
                    // slots and labels all add into the same ownerReply totals.
                    stats.ownerReplyCount += v.replyToCount;
                    stats.ownerReplyAcrossDay = addSlotCountsIfSameLength(stats.ownerReplyAcrossDay, v.replyToAcrossDay);
                    stats.ownerReplyAcrossWeek = addSlotCounts(stats.ownerReplyAcrossWeek, v.replyToAcrossWeek);
                    // addLabelCounts returns the string unchanged when the count is zero, so rows
                    // without replies add no label entries.
                    stats.ownerReplyLabelCounts = addLabelCounts(stats.ownerReplyLabelCounts, v.labels, v.replyToCount);
                    stats.ownerReplyCount += v.replyGroupCount;
                    stats.ownerReplyAcrossDay = addSlotCountsIfSameLength(stats.ownerReplyAcrossDay, v.replyGroupAcrossDay);
                    stats.ownerReplyAcrossWeek = addSlotCounts(stats.ownerReplyAcrossWeek, v.replyGroupAcrossWeek);
                    stats.ownerReplyLabelCounts = addLabelCounts(stats.ownerReplyLabelCounts, v.labels, v.replyGroupCount);
                }
                // Overall reply totals keep the two reply kinds in separate fields and only merge
                // them after the loop.
                stats.replyCount += v.replyToCount;
                stats.replyAcrossDay = addSlotCountsIfSameLength(stats.replyAcrossDay, v.replyToAcrossDay);
                stats.replyAcrossWeek = addSlotCounts(stats.replyAcrossWeek, v.replyToAcrossWeek);
                stats.replyLabelCounts = addLabelCounts(stats.replyLabelCounts, v.labels, v.replyToCount);
                stats.replyGroupCount += v.replyGroupCount;
                stats.replyGroupAcrossDay = addSlotCountsIfSameLength(stats.replyGroupAcrossDay, v.replyGroupAcrossDay);
                stats.replyGroupAcrossWeek = addSlotCounts(stats.replyGroupAcrossWeek, v.replyGroupAcrossWeek);
                stats.replyGroupLabelCounts = addLabelCounts(stats.replyGroupLabelCounts, v.labels, v.replyGroupCount);
                // The loop is bounded by getCount, so the cursor is advanced exactly once per row
                // read.
                scoCur.moveToNext();
            }
            // Combined values are derived once from the finished per-kind totals; on an empty
            // month they keep their zero defaults.
            stats.combinedAcrossDay = addSlotCountsIfSameLength(stats.replyAcrossDay, stats.replyGroupAcrossDay);
            stats.combinedAcrossWeek = addSlotCounts(stats.replyAcrossWeek, stats.replyGroupAcrossWeek);
            stats.combinedLabelCounts = sumCountMaps(stats.replyLabelCounts, stats.replyGroupLabelCounts);
        }
        } finally {
            // The cursor is closed in finally, so it is released even when a column lookup throws.
            if (scoCur != null) {
                scoCur.close();
            }
        }
        // Cached even when the query returned nothing, so later calls without forceRefresh skip
        // the query for that month.
        statsCache.put(epochMonth, stats);
        return stats;
    }
    /**
     * Adds one row to a label's tallies and returns the same object, or a new zeroed one when
     * labelStats is null. The combined slots are recomputed from the running per-kind totals each
     * call instead of being added to, so they always equal the current reply plus reply-group
     * sums.
     */
    public static LabelStats updateLabelStats(LabelStats labelStats, String key, RatingCounts creationTime, VersionRow v) {
        if (labelStats == null) {
            final String HOURLY_ZERO_COUNTS = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
            final String DAILY_ZERO_COUNTS = "0:0:0:0:0:0:0";
            labelStats = new LabelStats();
            labelStats.count = 0;
            labelStats.hourCounts = HOURLY_ZERO_COUNTS;
            labelStats.weekdayCounts = DAILY_ZERO_COUNTS;
            labelStats.distanceCounts = "0:0:0:0:0:0:0";
            labelStats.replyCount = 0;
            labelStats.replyAcrossDay = HOURLY_ZERO_COUNTS;
            labelStats.replyAcrossWeek = DAILY_ZERO_COUNTS;
            labelStats.replyGroupCount = 0;
            labelStats.replyGroupAcrossDay = HOURLY_ZERO_COUNTS;
            labelStats.replyGroupAcrossWeek = DAILY_ZERO_COUNTS;
            labelStats.combinedAcrossDay = HOURLY_ZERO_COUNTS;
            labelStats.combinedAcrossWeek = DAILY_ZERO_COUNTS;
        }
        labelStats.count += 1;
        labelStats.hourCounts = incrementHourSlot(labelStats.hourCounts, creationTime);
        labelStats.weekdayCounts = incrementWeekdaySlot(labelStats.weekdayCounts, creationTime);
        labelStats.distanceCounts = incrementDistanceBucket(labelStats.distanceCounts, v.distance);
        labelStats.replyCount += v.replyToCount;
        labelStats.replyAcrossDay = addSlotCountsIfSameLength(labelStats.replyAcrossDay, v.replyToAcrossDay);
        labelStats.replyAcrossWeek = addSlotCounts(labelStats.replyAcrossWeek, v.replyToAcrossWeek);
        labelStats.replyGroupCount += v.replyGroupCount;
        labelStats.replyGroupAcrossDay = addSlotCountsIfSameLength(labelStats.replyGroupAcrossDay, v.replyGroupAcrossDay);
        labelStats.replyGroupAcrossWeek = addSlotCounts(labelStats.replyGroupAcrossWeek, v.replyGroupAcrossWeek);
        labelStats.combinedAcrossDay = addSlotCountsIfSameLength(labelStats.replyAcrossDay, labelStats.replyGroupAcrossDay);
        labelStats.combinedAcrossWeek = addSlotCounts(labelStats.replyAcrossWeek, labelStats.replyGroupAcrossWeek);
        return labelStats;
    }
    /*
        Summary format:
        [ 0] reply version id
        [ 1] normal reply count
        [ 2] group reply count
        [ 3] normal reply counts across the day
        [ 4] normal reply counts across the week
        [ 5] group reply counts across the day
        [ 6] group reply counts across the week
     */
    public static String getActiveSummary(Context context, int storyId) {
        // Every branch assigns result, so the method never returns the empty string.
        String result = "";
        RippleUtil.FullRecord fullRecord = PostStore.loadPostData(context, storyId);
        if (fullRecord != null) {
            // The record's primaryTitle is used as the start_version_id to match in the analytics
            // table.
            VersionRow v = findVersionRow(context, fullRecord.primaryTitle);
            if (v != null) {
                result = v.replyVersionId + "," + v.replyToCount + "," + v.replyGroupCount + ","
                        + v.replyToAcrossDay + "," + v.replyToAcrossWeek + ","
                        + v.replyGroupAcrossDay + "," + v.replyGroupAcrossWeek;
            }
            else {
                // With no active analytics row, a new push id stands in as the reply version id
                // and all counts and slot strings are zero.
                String startVersionId = PushIdGenerator.nextPushId();
                final String DAILY_ZERO_COUNTS = "0:0:0:0:0:0:0";
                final String HOURLY_ZERO_COUNTS = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
                result = startVersionId + ",0,0," + HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS + "," +
                        HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS;
            }
        }
        else {
            // Same zeroed summary as above when PostStore finds no record for storyId.
            String startVersionId = PushIdGenerator.nextPushId();
            final String DAILY_ZERO_COUNTS = "0:0:0:0:0:0:0";
            final String HOURLY_ZERO_COUNTS = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
            result = startVersionId + ",0,0," + HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS + "," +
                    HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS;
        }
        return result;
    }
    /*
        Summary format:
        [ 0] reply version id
        [ 1] normal reply count
        [ 2] group reply count
        [ 3] normal reply across days
        [ 4] normal reply across weeks
        [ 5] group reply across days
        [ 6] group reply across weeks
     */
    public static String getPassiveSummary(Context context, int storyId) {
        String result = "";
        // Differs from getActiveSummary only in the record source: a ShortRecord from
        // loadServiceData, whose primaryTag is the version id to match.
        RippleUtil.ShortRecord fullRecord = PostStore.loadServiceData(context, storyId);
        if (fullRecord != null) {
            VersionRow v = findVersionRow(context, fullRecord.primaryTag);
            if (v != null) {
                result = v.replyVersionId + "," + v.replyToCount + "," + v.replyGroupCount + ","
                        + v.replyToAcrossDay + "," + v.replyToAcrossWeek + ","
                        + v.replyGroupAcrossDay + "," + v.replyGroupAcrossWeek;
            }
            else {
                String shareId = PushIdGenerator.nextPushId();
                final String DAILY_ZERO_COUNTS = "0:0:0:0:0:0:0";
                final String HOURLY_ZERO_COUNTS = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
                result = shareId + ",0,0," + HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS + "," +
                HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS;
            }
        }
        else {
            String startVersionId = PushIdGenerator.nextPushId();
            final String DAILY_ZERO_COUNTS = "0:0:0:0:0:0:0";
            final String HOURLY_ZERO_COUNTS = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
            result = startVersionId + ",0,0," + HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS + "," +
            HOURLY_ZERO_COUNTS + "," + DAILY_ZERO_COUNTS;
        }
        return result;
    }
    /**
     * Returns null when no row matches or the query returns no cursor; callers such as the summary
     * methods treat null as "no active row".
     */
    public static VersionRow findVersionRow(Context context, String versionId) {
        String[] projection = new String[]{
                "_id",
                "start_version_id",
                "curr_version_id",
                "reply_version_id",
                "is_owner",
                "is_active",
                "epoch_month",
                "epoch_hour",
                "labels",
                "distance",
                "share_latitude",
                "share_longitude",
                "reply_to_count",
                "reply_to_across_day",
                "reply_to_across_week",
                "reply_group_count",
                "reply_group_across_day",
                "reply_group_across_week",
        };
        // Only the row flagged active (is_active 1) for the given start version id is considered.
        String selection = "start_version_id = ? AND is_active = ?";
        String[] selectionArgs = new String[]{
                versionId, Integer.toString(1)
        };
        Cursor scoCur = context.getContentResolver().query(CustomContentProvider.ANALYTICS_URI, projection, selection, selectionArgs, null);
        // create and initialize an object to return
        VersionRow v = null;
        // check that cursor returned a valid result list
        if (scoCur != null && scoCur.moveToFirst()) {
            int numRows = scoCur.getCount();
            if (numRows > 0) {
                // only the first matching row is read
                v = new VersionRow();
                v.rowId = scoCur.getInt(scoCur.getColumnIndexOrThrow("_id"));
                String startVersionId = scoCur.getString(scoCur.getColumnIndexOrThrow("start_version_id"));
                String currVersionId = scoCur.getString(scoCur.getColumnIndexOrThrow("curr_version_id"));
                v.replyVersionId = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_version_id"));
                v.isOwner = scoCur.getInt(scoCur.getColumnIndexOrThrow("is_owner"));
                int isCurrent = scoCur.getInt(scoCur.getColumnIndexOrThrow("is_active"));
                int epochMonthAgain = scoCur.getInt(scoCur.getColumnIndexOrThrow("epoch_month"));
                v.epochHour = scoCur.getInt(scoCur.getColumnIndexOrThrow("epoch_hour"));
                v.labels = scoCur.getString(scoCur.getColumnIndexOrThrow("labels"));
                v.distance = scoCur.getInt(scoCur.getColumnIndexOrThrow("distance"));
                double latitude = scoCur.getDouble(scoCur.getColumnIndexOrThrow("share_latitude"));
                double longitude = scoCur.getDouble(scoCur.getColumnIndexOrThrow("share_longitude"));
                v.replyToCount = scoCur.getInt(scoCur.getColumnIndexOrThrow("reply_to_count"));
                v.replyToAcrossDay = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_to_across_day"));
                v.replyToAcrossWeek = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_to_across_week"));
                v.replyGroupCount = scoCur.getInt(scoCur.getColumnIndexOrThrow("reply_group_count"));
                v.replyGroupAcrossDay = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_group_across_day"));
                v.replyGroupAcrossWeek = scoCur.getString(scoCur.getColumnIndexOrThrow("reply_group_across_week"));
            }
        }
        if (scoCur != null) {
            scoCur.close();
        }
        return v;
    }

    /**
     * Merges two label:count lists by adding counts for shared keys; for example "x:2,y:1" and
     * "y:3" give x:2 and y:4, in HashMap order. Null or empty inputs contribute nothing, and two
     * empty inputs give "".
     */
    public static String sumCountMaps(String aCsv, String bCsv) {
        HashMap<String, Integer> agg = new HashMap<>();
        // process first set
        if ( (aCsv != null) && (!aCsv.isEmpty())) {
            String[] tokens = aCsv.split(",");
            for (int i=0; i<tokens.length; i++) {
                String[] keyCount = tokens[i].split(":");
                // A key repeated within aCsv keeps only its last count, since put overwrites here;
                // repeats in bCsv are added instead.
                agg.put(keyCount[0], Integer.parseInt(keyCount[1]));
            }
        }
        // process second set
        if ( (bCsv != null) && (!bCsv.isEmpty())) {
            String[] tokens = bCsv.split(",");
            for (int i=0; i<tokens.length; i++) {
                String[] keyCount = tokens[i].split(":");
                if (agg.containsKey(keyCount[0])) {
                    agg.put(keyCount[0], agg.get(keyCount[0]) + Integer.parseInt(keyCount[1]));
                }
                else {
                    agg.put(keyCount[0], Integer.parseInt(keyCount[1]));
                }
            }
        }
        // convert back to csv
        String retval = "";
        for (Map.Entry<String, Integer> entry : agg.entrySet()) {
            // Builds a new string each entry, prefixing a comma for every entry after the first.
            retval = (retval.isEmpty() ? new StringBuilder() : new StringBuilder().append(retval).append(","))
                    .append(entry.getKey()).append(":").append(entry.getValue()).toString();
        }
        return retval;
    }

    /**
     * Adds 1 to the slot at index sixthCount of the time slots, so that value must be 0 to 23 for
     * a 24-slot string; the rest of the string is rejoined unchanged.
     */
    public static String incrementHourSlot (String slotCountCsv, RatingCounts timeSlots) {
        String[] tokens = slotCountCsv.split(":");
        int slot = timeSlots.sixthCount;
        tokens[slot] = String.valueOf(Integer.parseInt(tokens[slot]) + 1);
        return TextUtils.join(":", tokens);
    }
    public static String incrementWeekdaySlot (String slotCountCsv, RatingCounts timeSlots) {
        String[] tokens = slotCountCsv.split(":");
        // fifthCount is treated as 1-based, so values 1 to 7 map to indices 0 to 6 of the weekday
        // string.
        int slot = timeSlots.fifthCount - 1;
        tokens[slot] = String.valueOf(Integer.parseInt(tokens[slot]) + 1);
        return TextUtils.join(":", tokens);
    }
    /**
     * Picks a bucket by upper bounds 200, 500, 1000, 2000, 3000 and 10000; for example 750 is not
     * under 500 but is under 1000, so slot 2 is incremented. Anything 10000 or more goes to slot
     * 6, and negative values fall into slot 0.
     */
    public static String incrementDistanceBucket (String bucketCountCsv, int distance) {
        String[] tokens = bucketCountCsv.split(":");
        int slot = 0;
        if (distance < 200) {
            slot = 0;
        }
        else if (distance < 500) {
            slot = 1;
        }
        else if (distance < 1000) {
            slot = 2;
        }
        else if (distance < 2000) {
            slot = 3;
        }
        else if (distance < 3000) {
            slot = 4;
        }
        else if (distance < 10000) {
            slot = 5;
        }
        else {
            slot = 6;
        }
        tokens[slot] = String.valueOf(Integer.parseInt(tokens[slot]) + 1);
        return TextUtils.join(":", tokens);
    }

    /**
     * Adds b into a slot by slot; when the slot counts differ, a is returned with its values
     * unchanged, so a malformed day string from a row is ignored rather than merged.
     */
    public static String addSlotCountsIfSameLength(String a, String b) {
        String[] aValues = a.split(":");
        String[] bValues = b.split(":");
        if (aValues.length == bValues.length) {
            for (int i=0; i<aValues.length; i++) {
                aValues[i] = String.valueOf(Integer.parseInt(aValues[i]) + Integer.parseInt(bValues[i]));
            }
        }
        return TextUtils.join(":", aValues);
    }

    /**
     * Adds b into a without a length check; b must have at least as many slots as a, and any extra
     * slots in b are ignored.
     */
    public static String addSlotCounts(String a, String b) {
        String[] aValues = a.split(":");
        String[] bValues = b.split(":");
        for (int i=0; i<aValues.length; i++) {
            aValues[i] = String.valueOf(Integer.parseInt(aValues[i]) + Integer.parseInt(bValues[i]));
        }
        return TextUtils.join(":", aValues);
    }

    /**
     * Adds increase to each label in the comma-separated labels list; for example start "a:1",
     * labels "a,b" and increase 2 give a:3 and b:2. A label listed twice is increased twice.
     */
    public static String addLabelCounts(String start, String labels, int increase) {
        // Returning start unchanged keeps its existing order and avoids rebuilding the string when
        // there is nothing to add.
        if (increase == 0) return start;

        String result = "";
        HashMap<String, Integer> labelCountMap = new HashMap<String, Integer>();
        if ( (start != null) && (!start.isEmpty())) {
            String[] tokens = start.split(",");
            for (int i=0; i<tokens.length; i++) {
                // Each token of start must be label:count; a token without a colon makes the index
                // 1 lookup throw.
                String[] labelCount = tokens[i].split(":");
                String label = labelCount[0];
                Integer count = Integer.parseInt(labelCount[1]);
                labelCountMap.put(label, count);
            }
        }
        if ( (labels != null) && (!labels.isEmpty())) {
            String[] labelTokens = labels.split(",");
            for (int i=0; i<labelTokens.length; i++) {
                if (labelCountMap.containsKey(labelTokens[i])) {
                    labelCountMap.put(labelTokens[i],labelCountMap.get(labelTokens[i]) + increase);
                } else {
                    labelCountMap.put(labelTokens[i], increase);
                }
            }
        }

        // Rebuilt in HashMap iteration order, so the label order in the result can differ from
        // start.
        for (Map.Entry<String, Integer> entry : labelCountMap.entrySet()) {
            result = (result.isEmpty() ? new StringBuilder() : new StringBuilder().append(result).append(","))
                    .append(entry.getKey()).append(":").append(entry.getValue()).toString();
        }
        return result;
    }
}
