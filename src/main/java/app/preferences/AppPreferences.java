package app.preferences;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.users.models.IChatUser;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.cache.AttachmentCache;
import app.cache.RatingCounts;
import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.notifications.BigPictureData;
import app.notifications.ChannelSettings;
import app.notifications.ConversationData;
import app.pubsub.PubSubHelper;
import app.pubsub.TagAddTransaction;
import app.pubsub.TagRemoveTransaction;
import app.ripple.profile.CacheDurationHelper;
import app.ui.labels.members.MemberEventListener;

/**
 * The app's settings kept in the shared preferences (points, permissions, claims, pin hint), the
 * vote and time helpers around them, the job manager and the notification data.
 */
public class AppPreferences {

    /**
     * Set once by AppContext.onCreate through initJobManager.
     */
    public static JobManager jobManager;

    /**
     * While true, notifications are posted without sound or vibration.
     */
    public static boolean muted;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    }

    // region job manager

    public static void initJobManager(Context context) {
        jobManager = new JobManager(new Configuration.Builder(context)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build());
    }

    public static JobManager getJobManager() {
        return jobManager;
    }

    // endregion

    // region device state

    /**
     * 0 when there is no connected network, 2 on a mobile network, 1 on any other (wifi).
     */
    public static int getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /**
     * The number of issue reports held since the last report listing arrived.
     */
    public static int getIssueCount() {
        return AttachmentCache.getInstance().cache.size();
    }

    // endregion

    // region points, permissions and claims

    public static int getPoints(Context context) {
        return prefs(context).getInt("points", 0);
    }

    public static void savePoints(Context context, int points) {
        prefs(context).edit().putInt("points", points).apply();
    }

    /**
     * Adds delta to the stored points; a negative delta spends points.
     */
    public static void addPoints(Context context, int delta) {
        savePoints(context, getPoints(context) + delta);
    }

    /**
     * Adds delta to the stored rating total.
     */
    public static void adjustRatingTotal(Context context, int delta) {
        SharedPreferences preferences = prefs(context);
        preferences.edit().putInt("rating_total", preferences.getInt("rating_total", 0) + delta).apply();
    }

    /**
     * Saves the user's permissions, a comma-separated list read from users/<id>/permissions.
     */
    public static void saveServiceName(Context context, String permissions) {
        prefs(context).edit().putString("permissions", permissions).apply();
    }

    /**
     * The saved permissions as a set, empty when none are saved.
     */
    public static Set<String> getPermissions(Context context) {
        return splitToSet(prefs(context).getString("permissions", ""));
    }

    /**
     * The ids of the referrals already claimed, comma-separated, or "" when none.
     */
    public static String getClaimedVersionIds(Context context) {
        return prefs(context).getString("claimed_version_ids", "");
    }

    public static void saveClaimedVersionIds(Context context, String ids) {
        prefs(context).edit().putString("claimed_version_ids", ids).apply();
    }

    public static Set<String> getClaimedIds(Context context) {
        return splitToSet(getClaimedVersionIds(context));
    }

    /**
     * Saves how many referrals the user has claimed; context is the one the claim listener holds.
     */
    public static void saveClaimedCount(Context context, int count) {
        prefs(context).edit().putInt("claimed_count", count).apply();
    }

    /**
     * The post options the user has, for example "post_long"; empty when none.
     */
    public static Set<String> getPostOptions(Context context) {
        return prefs(context).getStringSet("post_options", Collections.<String>emptySet());
    }

    private static Set<String> splitToSet(String value) {
        Set<String> values = new HashSet<>();
        if (value != null) {
            for (String item : value.split(",")) {
                item = item.trim();
                if (!item.isEmpty()) {
                    values.add(item);
                }
            }
        }
        return values;
    }

    // endregion

    // region pinned posts

    /**
     * Whether to explain pinning when a post is pinned; true until the user turns it off.
     */
    public static boolean isPinUsageShown(Context context) {
        return prefs(context).getBoolean("show_pin_usage", true);
    }

    public static void setPinUsageShown(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_pin_usage", show).apply();
    }

    /**
     * The id of another own post that is pinned, that is whose end time lies beyond its regular
     * cache duration, or -1 when there is none. postId itself is skipped.
     */
    public static int findOtherPinnedPost(Context context, int postId) {
        int pinnedId = -1;
        String[] projection = { "_id", "label", "ttl_time" };
        String selection = "owner = ?";
        String[] selectionArgs = { Integer.toString(1) };
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            long now = System.currentTimeMillis();
            while (pinnedId == -1 && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                String endTime = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                if (id != postId && endTime != null && !endTime.isEmpty()
                        && RippleUtil.parseTimestamp(endTime) > CacheDurationHelper.getCacheDurationMillis(context, label) + now) {
                    pinnedId = id;
                }
            }
            cursor.close();
        }
        return pinnedId;
    }

    /**
     * Marks the post as replied to directly (replied) and/or in its group (repliedAll). The flags
     * are kept as "direct,group" in my_reply_details; a flag passed as false keeps its value.
     */
    public static void updateNoteStatus(Context context, int postId, boolean replied, boolean repliedAll) {
        RippleUtil.FullRecord post = PostStore.loadPostData(context, postId);
        if (post == null) {
            return;
        }
        String[] flags = (post.markerSubtext != null) ? post.markerSubtext.split(",") : new String[0];
        String direct = replied ? "1" : (flags.length == 2 ? flags[0] : "0");
        String group = repliedAll ? "1" : (flags.length == 2 ? flags[1] : "0");
        ContentValues values = new ContentValues();
        values.put("my_reply_details", direct + "," + group);
        context.getContentResolver().update(ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId), values, null, null);
    }

    // endregion

    // region votes and counts

    /**
     * The change from the previous to the current vote, both "up,side,down": "1,0,0" then
     * "0,0,1" gives "-1,0,1". A string without three fields counts as all zeros.
     */
    public static String encodeVotes(String previous, String current) {
        int[] before = voteFields(previous);
        int[] after = voteFields(current);
        return (after[0] - before[0]) + "," + (after[1] - before[1]) + "," + (after[2] - before[2]);
    }

    private static int[] voteFields(String votes) {
        int[] fields = new int[3];
        String[] parts = (votes != null) ? votes.split(",") : new String[0];
        if (parts.length >= 3) {
            for (int i = 0; i < 3; i++) {
                fields[i] = Integer.parseInt(parts[i].trim());
            }
        }
        return fields;
    }

    /**
     * The vote counts "up,side,down" shown as the signed difference of up and down votes, for
     * example "5,1,2" gives "+3". Missing or malformed counts give "+0".
     */
    public static String parseVotes(String votes) {
        String[] parts = (votes != null) ? votes.split(",") : new String[0];
        int score = 0;
        if (parts.length >= 3 && PostStore.isInteger(parts[0].trim()) && PostStore.isInteger(parts[2].trim())) {
            score = Integer.parseInt(parts[0].trim()) - Integer.parseInt(parts[2].trim());
        }
        return (score >= 0 ? "+" : "") + score;
    }

    /**
     * Merges a vote change into a stored record "id,up,side,down,...": each count moves by its
     * new value minus its old one and stays at 0 or above. Returns "id,up,side,down" with the
     * given id; a record without four fields starts from zero counts.
     */
    public static String mergeCounts(String record, String id, int countA, int countB, int countC,
                                     int previousA, int previousB, int previousC) {
        int[] counts = new int[3];
        String[] parts = record.split(",");
        if (parts.length >= 4) {
            for (int i = 0; i < 3; i++) {
                counts[i] = Integer.parseInt(parts[i + 1].trim());
            }
        }
        counts[0] = Math.max(0, counts[0] + countA - previousA);
        counts[1] = Math.max(0, counts[1] + countB - previousB);
        counts[2] = Math.max(0, counts[2] + countC - previousC);
        return id + "," + counts[0] + "," + counts[1] + "," + counts[2];
    }

    /**
     * The vote metadata published with a post: "voteVersionId,up,side,down" followed by the
     * owner's rating "rating,agg1,agg2,agg3". Null while the post has no votes.
     */
    public static String getPostMeta(Context context, int postId) {
        RippleUtil.FullRecord post = PostStore.loadPostData(context, postId);
        return (post != null) ? buildMeta(post.extraValue, post.iconName, post.markerText) : null;
    }

    /**
     * Same as getPostMeta, for a service.
     */
    public static String getServiceMeta(Context context, int serviceId) {
        RippleUtil.ShortRecord service = PostStore.loadServiceData(context, serviceId);
        return (service != null) ? buildMeta(service.note, service.reference, service.option) : null;
    }

    private static String buildMeta(String voteVersionId, String votes, String rating) {
        if (voteVersionId == null || voteVersionId.isEmpty() || votes == null || votes.isEmpty()) {
            return null;
        }
        String meta = voteVersionId + "," + votes + "," + ((rating != null && !rating.isEmpty()) ? rating : "0.0,0,0,0");
        return PostStore.isValidEntry(meta) ? meta : null;
    }

    // endregion

    // region time slots

    /**
     * The counters the statistics are grouped by for a time: months since 1970 counted from 1
     * (firstCount), hours since 1970 (secondCount), day of the week 1..7 from Sunday (fifthCount)
     * and hour of the day 0..23 (sixthCount).
     */
    public static RatingCounts toTimeSlots(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        RatingCounts slots = new RatingCounts();
        slots.firstCount = (calendar.get(Calendar.YEAR) - 1970) * 12 + calendar.get(Calendar.MONTH) + 1;
        slots.secondCount = (int) (timeMillis / 3600000L);
        slots.fifthCount = calendar.get(Calendar.DAY_OF_WEEK);
        slots.sixthCount = calendar.get(Calendar.HOUR_OF_DAY);
        return slots;
    }

    /**
     * The current period of the statistics (toTimeSlots' firstCount for now).
     */
    public static int getCurrentDay() {
        return toTimeSlots(System.currentTimeMillis()).firstCount;
    }

    // endregion

    // region label members

    /**
     * Adds labelId to the user's list labelsKey (e.g. "member_labels"), then the user to the
     * label's list listKey (e.g. "members"). The outcome is toasted and told to listener.
     */
    public static void addLabelMember(Context context, String userId, String labelId, String memberName,
                                      String labelsKey, String listKey, String roleName, MemberEventListener listener) {
        if (PubSubHelper.initialized && userId != null && !userId.isEmpty() && labelId != null && !labelId.isEmpty()) {
            PubSubHelper.rootRef.child("users").child(userId).child(labelsKey).runTransaction(
                    new TagAddTransaction(labelId, new ChangeListener(listKey, context, memberName, roleName, listener, labelId), userId));
        }
    }

    /**
     * Takes labelId out of the user's list labelsKey, then the user out of the label's list
     * listKey. The outcome is toasted and told to listener.
     */
    public static void removeLabelMember(Context context, String userId, String labelId, String memberName,
                                         String labelsKey, String listKey, String roleName, MemberEventListener listener) {
        if (PubSubHelper.initialized && userId != null && !userId.isEmpty() && labelId != null && !labelId.isEmpty()) {
            PubSubHelper.rootRef.child("users").child(userId).child(labelsKey).runTransaction(
                    new TagRemoveTransaction(labelId, new StatusListener(listKey, context, memberName, roleName, listener, labelId), userId));
        }
    }

    /**
     * What an add-member request carries from its first transaction to the second.
     */
    public static class ChangeListener implements PubSubHelper.ChannelStore {
        public final String listKey;
        public final Context context;
        public final String memberName;
        public final String roleName;
        public final MemberEventListener listener;
        public final String labelId;

        public ChangeListener(String listKey, Context context, String memberName, String roleName,
                              MemberEventListener listener, String labelId) {
            this.listKey = listKey;
            this.context = context;
            this.memberName = memberName;
            this.roleName = roleName;
            this.listener = listener;
            this.labelId = labelId;
        }
    }

    /**
     * What a remove-member request carries from its first transaction to the second.
     */
    public static class StatusListener implements PubSubHelper.DataListener {
        public final String listKey;
        public final Context context;
        public final String memberName;
        public final String roleName;
        public final MemberEventListener listener;
        public final String labelId;

        public StatusListener(String listKey, Context context, String memberName, String roleName,
                              MemberEventListener listener, String labelId) {
            this.listKey = listKey;
            this.context = context;
            this.memberName = memberName;
            this.roleName = roleName;
            this.listener = listener;
            this.labelId = labelId;
        }
    }

    // endregion

    // region chat groups

    /**
     * Whether user is a member of the chat group, as far as the loaded groups tell.
     */
    public static boolean isGroupMember(String groupId, IChatUser user) {
        GroupsSyncronizer groups = ChatManager.getInstance().getGroupsSyncronizer();
        if (groups == null || user == null || groupId == null) {
            return false;
        }
        ChatGroup group = groups.getById(groupId);
        return group != null && group.getMembers() != null && group.getMembers().containsKey(user.getId());
    }

    /**
     * The conversation entry of a chat group.
     */
    public static Conversation toConversation(ChatGroup group) {
        Conversation conversation = new Conversation();
        conversation.setConversationId(group.getGroupId());
        conversation.setRecipient(group.getGroupId());
        conversation.setRecipientFullName(group.getName());
        conversation.setSender(group.getOwner());
        conversation.setChannelType("group");
        conversation.setGroupType(group.getType());
        conversation.setTimestamp(group.getCreatedOn());
        conversation.setIsNew(true);
        return conversation;
    }

    /**
     * Gives the chat group a new name and icon.
     */
    public static void updateChatGroup(String groupId, String name, String iconUrl) {
        GroupsSyncronizer groups = ChatManager.getInstance().getGroupsSyncronizer();
        if (groups == null || groupId == null || groupId.isEmpty()) {
            return;
        }
        groups.groupsRef.child(groupId).child("name").setValue(name);
        groups.groupsRef.child(groupId).child("iconURL").setValue(iconUrl);
        ChatGroup group = groups.getById(groupId);
        if (group != null) {
            group.setName(name);
            group.setIconURL(iconUrl);
        }
    }

    /**
     * True when a post titled name cannot reuse the chat group: there is no group id, or the
     * loaded group goes by another name.
     */
    public static boolean needsNewChatGroup(String groupId, String name) {
        if (groupId == null || groupId.isEmpty()) {
            return true;
        }
        GroupsSyncronizer groups = ChatManager.getInstance().getGroupsSyncronizer();
        ChatGroup group = (groups != null) ? groups.getById(groupId) : null;
        return group != null && group.getName() != null && !group.getName().equals(name);
    }

    // endregion

    // region notification data

    public static boolean isMuted() {
        return muted;
    }

    /**
     * Channel and look of the plain text notifications (single messages, alerts, replies).
     */
    public static ChannelSettings getBigTextData() {
        return new ChannelSettings("updates", "Updates", "Posts, replies and alerts",
                android.app.NotificationManager.IMPORTANCE_HIGH, true,
                android.app.Notification.VISIBILITY_PUBLIC, android.app.Notification.PRIORITY_HIGH);
    }

    public static BigPictureData getBigPictureData() {
        return new BigPictureData("", "", new CharSequence[0]);
    }

    public static ConversationData getMessagingData(Context context) {
        return new ConversationData("Messages", "", "Me", new CharSequence[0]);
    }

    // endregion
}
