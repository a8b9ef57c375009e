/*
 * Keeps a local copy of the user's labels (groups) in step with the pub/sub service, and answers
 * questions about those labels when the user posts. A label entry is an "id;name" string, and
 * lists of entries are joined with commas. The admin, moderator, member and derived private lists
 * are comma-joined strings held in one SharedPreferences store. The save methods write a role list
 * and then call syncLabels, which deletes stale local groups and observes each listed tag. On each
 * result it upserts the group through PostStore, pushes the rating through updateRating and
 * rebuilds the private list, and changes are announced with local broadcasts. Roles are coded 1
 * admin, 4 moderator, 2 member and 3 not a member, and group levels of 100 and above take the
 * certified branches.
 */
package app.label;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.pubsub.FirebasePubSubTag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.assist.AssistSafeStore;
import app.data.store.PostStore;
import app.location.LocationPrefs;
import app.cache.RippleUtil;
import app.pubsub.PubSubHelper;

import org.ixnoto.android.core.ChatManager;

public class LabelHelper {

    /**
     * Broadcast actions are the simple class name plus a suffix, for example
     * "LabelHelper.custom_label_rating_changed", and receivers registered with
     * LocalBroadcastManager must match these exact strings. This one is sent at the end of every
     * updateRating call.
     */
    public static final String ratingChangedAction = LabelHelper.class.getSimpleName() + ".custom_label_rating_changed";
    /**
     * Sent by loadLabel after a successful upsert, with the tag's unique id in the
     * "label_unique_id" extra.
     */
    public static final String labelChangedAction = LabelHelper.class.getSimpleName() + ".custom_label_changed";
    /**
     * Sent by updatePrivateLabels only when the rebuilt private list differs from the stored one.
     */
    public static final String privateLabelsChangedAction = LabelHelper.class.getSimpleName() + ".private_custom_labels_changed";

    /**
     * Writes the rating onto every OBJECT_URI row whose custom_label_unique_id matches, then onto
     * the group's row as curr_rating, then broadcasts. The row ids are collected and the cursor is
     * closed before any update runs, so no cursor stays open during the writes. loadLabel and
     * syncLabels call this after their upsert, so the group row already exists when it is looked
     * up.
     */
    public static void updateRating(Context context, String customLabelUniqueId, String rating) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("custom_label_rating", rating);

        int customLabelRowId;
        ArrayList<Integer> elementsRowId = new ArrayList<>();
        elementsRowId.clear();
        String[] projection = {
                BaseColumns._ID};
        Uri queryUri = CustomContentProvider.OBJECT_URI;
        // Element already present?
        String where = "custom_label_unique_id = ?";
        String[] args = new String[]{customLabelUniqueId};
        // A null cursor or an empty result leaves the id list empty, so no rows are updated, but
        // the group write and the broadcast still happen.
        Cursor cursor = context.getContentResolver().query(queryUri, projection, where, args, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Get row id list
            int count = cursor.getCount();
            cursor.moveToFirst();
            // Walks exactly getCount() rows and reads _ID from each one into elementsRowId.
            for (int i = 0; i < count; ++i) {
                customLabelRowId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                elementsRowId.add(customLabelRowId);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Update all db elements that reference custom_label
        Uri rowUri;
        for (int customLabelRowId2 : elementsRowId) {
            // Ids of zero or below are skipped and never turned into a row URI.
            if (customLabelRowId2 > 0) {
                rowUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, customLabelRowId2);
                context.getContentResolver().update(rowUri, contentValues, null, null);
            }
        }
        contentValues.clear();

        // Update group
        RippleUtil.CompactRecord grp = PostStore.loadGroup(context, customLabelUniqueId);
        if (grp != null) {
            ContentValues values = new ContentValues();
            values.put("curr_rating", rating);
            if (grp.kind > 0) {
                rowUri = ContentUris.withAppendedId(CustomContentProvider.CUSTOM_LABEL_URI, grp.kind);
                context.getContentResolver().update(rowUri, values, null, null);
            }
            values.clear();
        }

        // Notify that rating changed
        Intent intent = new Intent(LabelHelper.ratingChangedAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Callbacks for loadLabel. onLabelReady fires after the local store is updated and
     * labelChangedAction has been sent. onLabelError fires when the observe fails. Neither fires
     * when the tag is null or no user is logged in.
     */
    public interface LabelListener {
        void onLabelReady(String tagId);
        void onLabelError(String tagId);
    }

    /*
     * PUBLIC
     */

    public static String describePostAudience(Context context, String customLabelList) {
        // Creates message for send_message_roles
        String canPostUnconditionally = context.getResources().getString(R.string.post_audience_all);
        // An empty list splits into one empty entry, which fails isValidLabelEntry, so the default
        // sentence is returned. A null list throws NullPointerException here.
        String[] labels = customLabelList.split(",");
        String result = canPostUnconditionally;
        for (String entry : labels) {
            if (LabelHelper.isValidLabelEntry(entry)) {
                // isValidLabelEntry has already guaranteed at least two ';' parts, so index 1
                // exists.
                String label_unique_id = entry.split(";")[0];
                String label_name = entry.split(";")[1];
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, label_unique_id);
                if (cl != null) {
                    int role = cl.target;
                    boolean isCertified = LabelHelper.isCertifiedLevel(cl.level);
                    // Creates string
                    StringBuilder custom_label_info = new StringBuilder();
                    // Every level of 100 or more first gets the members-in-the-vicinity sentence.
                    // Only 101 and 103 with target 2 replace it below; level 100, level 102 or any
                    // other target keep it.
                    if (cl.level >= 100) {
                        result = context.getResources().getString(R.string.post_audience_only_members) + " " +
                                label_name + " " +
                                context.getResources().getString(R.string.in_the_vicinity);
                        if (cl.level == 101 && role == 2) {
                            custom_label_info.append(context.getResources().getString(R.string.only_certified))
                                    .append(" ").append(cl.label)
                                    .append(" ").append(context.getResources().getString(R.string.of))
                                    .append(" ").append(label_name)
                                    .append(" ").append(context.getResources().getString(R.string.can_post));
                            result = custom_label_info.toString();
                        } else if (cl.level == 103 && role == 2) {
                            custom_label_info.append(context.getResources().getString(R.string.post_audience_only_moderators))
                                    .append(" ").append(cl.label)
                                    .append(" ").append(context.getResources().getString(R.string.of))
                                    .append(" ").append(label_name)
                                    .append(" ").append(context.getResources().getString(R.string.in_the_vicinity));
                            result = custom_label_info.toString();
                        }
                    } else if (cl.level == 1) {
                        // At level 1, only target 3 changes the result. Any other target leaves
                        // the result from earlier entries in place.
                        if (role == 3) {
                            if (isCertified) {
                                custom_label_info.append(context.getResources().getString(R.string.only_members_can_post_pre))
                                        .append(" ").append(label_name)
                                        .append(" ").append(context.getResources().getString(R.string.only_members_can_post_end));
                            } else {
                                custom_label_info.append(context.getResources().getString(R.string.only_certified))
                                        .append(" ").append(cl.label)
                                        .append(" ").append(context.getResources().getString(R.string.of))
                                        .append(" ").append(label_name)
                                        .append(" ").append(context.getResources().getString(R.string.can_post));
                            }
                            result = custom_label_info.toString();
                        }
                    } else if (cl.level == 3 && role == 3) {
                        if (isCertified) {
                            custom_label_info.append(context.getResources().getString(R.string.post_audience_only_members))
                                    .append(" ").append(label_name)
                                    .append(" ").append(context.getResources().getString(R.string.in_the_vicinity));
                        } else {
                            custom_label_info.append(context.getResources().getString(R.string.post_audience_only_moderators))
                                    .append(" ").append(cl.label)
                                    .append(" ").append(context.getResources().getString(R.string.of))
                                    .append(" ").append(label_name)
                                    .append(" ").append(context.getResources().getString(R.string.in_the_vicinity));
                        }
                        result = custom_label_info.toString();
                    }
                }
            }
        }
        return result;
    }

    /**
     * A substring test rather than an entry-by-entry match. It returns true only if the list
     * contains customLabel and nowhere contains "," followed by it. For example, "a;A" in
     * "a;A,b;B" gives true, while "b;B" gives false because ",b;B" occurs. A null or empty
     * argument gives false.
     */
    public static boolean isLabelInList(String customLabel, String customLabelList) {
        if ((customLabel != null) && !customLabel.isEmpty() &&
            (customLabelList != null) && !customLabelList.isEmpty()) {
            if (customLabelList.contains(customLabel)) {
                if (!customLabelList.contains("," + customLabel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the four values 100 to 103 count. The ">= 100" checks elsewhere in this class also
     * accept values above 103, but this method returns false for them.
     */
    public static boolean isCertifiedLevel(int level) {
        return (
            level == 100 ||
            level == 101 ||
            level == 103 ||
            level == 102
        );
    }

    /**
     * Decides whether the current user may post with one "id;name" entry. map comes from
     * PostStore.getGroupTypes and maps the entry to its Integer send-message level, and the role
     * comes from the id part through getRoleOf. An entry with no ';', or a null one, counts as
     * public and is allowed. An entry missing from the map is refused.
     */
    public static boolean canPostWithLabel(Context context, String label, Map<String, ?> map) {
        // Public
        if ((label == null) || !label.contains(";")) {
            return true;
        }
        // Unknown label
        if (!map.containsKey(label)) {
            return false;
        }
        // Get values
        int label_send_message_value = (Integer) map.get(label);
        int role = getRoleOf(context, label.split(";")[0]);
        // Certified levels start at 100
        if (label_send_message_value >= 100) {
            // Admin can post everything, moderator can post everything
            if ((role == 1) || (role == 4)) {
                return true;
            }
            if (label_send_message_value == 100) {
                return true;
            } else if (label_send_message_value == 101) {
                return false;
            } else if (label_send_message_value == 102) {
                return true;
            } else if (label_send_message_value == 103) {
                return true;
            }
        } else {
            // Admin, moderator and member can post everything, other condition match
            if (!((role == 1) || (role == 4) || (role == 2))) {
                if (label_send_message_value == 1) {
                    // ANY USER is forbidden
                    return false;
                } else if (label_send_message_value == 2) {
                    // A USER WITH AN APPROPRIATE TAG can post
                    if (TagFilter.hasMatchingTag(context, label)) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (label_send_message_value == 3) {
                    // A USER WITH AN APPROPRIATE TAG can post
                    if (TagFilter.hasMatchingTag(context, label)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
        // Reached only for levels above 103 held by a role other than admin or moderator.
        return false;
    }

    /**
     * The entry is a rating "stars,up,side,down". "4.5,3,4,5" has 12 votes and returns "4.5";
     * "4.5,1,2,3" has 6 and returns "New", as does any entry without exactly four fields. A
     * non-numeric count throws NumberFormatException.
     */
    public static String getRatingOrNew(String ratingEntry) {
        // Expected format: "stars,count,count,count"
        String[] labels = ratingEntry.split(",");
        if (labels.length == 4) {
            String rating = labels[0];
            // A count field that is not numeric throws here, before the length-checked sum is
            // compared with the threshold of 10.
            int sum = Integer.parseInt(labels[1]) + Integer.parseInt(labels[2]) + Integer.parseInt(labels[3]);
            if (sum >= 10) {
                // At least 10, it is not new
                return rating;
            }
        }
        return "New";
    }

    /**
     * Returns the id of the first valid entry whose stored group has a level of 100 or more. For
     * example, "a;A,b;B" with only b certified returns "b". If no entry qualifies, including an
     * empty list, it returns the literal "public".
     */
    public static String getCertifiedLabelId(Context context, String customLabelList) {
        String[] labels = customLabelList.split(",");
        for (String entry : labels) {
            if (LabelHelper.isValidLabelEntry(entry)) {
                String label_unique_id = LabelHelper.getLabelId(entry);
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, label_unique_id);
                if (cl != null) {
                    if (cl.level >= 100) {
                        return label_unique_id;
                    }
                }
            }
        }
        return "public";
    }

    /**
     * The role lists live in the SharedPreferences file named by R.string.ripple_store. Each
     * getter returns "" when its key has never been written.
     */
    public static String getOwnerAdminLabels(Context context) {
        String storeName = context.getString(R.string.ripple_store);
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
                .getString("owner_admin_labels", "");
    }

    public static String getOwnerMemberLabels(Context context) {
        String storeName = context.getString(R.string.ripple_store);
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
                .getString("owner_member_labels", "");
    }

    public static String getOwnerModeratorLabels(Context context) {
        String storeName = context.getString(R.string.ripple_store);
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
                .getString("owner_moderator_labels", "");
    }

    /**
     * This key is written only by updatePrivateLabels, which derives it from the other three
     * lists.
     */
    public static String getOwnerPrivateLabels(Context context) {
        String storeName = context.getString(R.string.ripple_store);
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
                .getString("owner_private_labels", "");
    }

    // Role can be: 1 admin - 4 moderator - 2 member - anything else not a member
    public static String describeRole(int role, RippleUtil.CompactRecord cl) {
        String result = "not a member";
        if (role == 1) {
            result = "admin";
        } else if (role == 2) {
            result = "member";
        } else if (role == 4) {
            if (cl != null) {
                result = cl.label;
            } else {
                result = "moderator";
            }
        }
        return result;
    }

    // Returns 1 admin - 4 moderator - 2 member - 3 not a member
    public static int getRoleOf(Context context, String labelId) {
        String owner_admin_labels = LabelHelper.getOwnerAdminLabels(context);
        if (owner_admin_labels != null) {
            if (owner_admin_labels.contains(labelId)) {
                return 1;
            }
        }
        String owner_moderator_labels = LabelHelper.getOwnerModeratorLabels(context);
        if (owner_moderator_labels != null) {
            if (owner_moderator_labels.contains(labelId)) {
                return 4;
            }
        }
        String owner_member_labels = LabelHelper.getOwnerMemberLabels(context);
        if (owner_member_labels != null) {
            if (owner_member_labels.contains(labelId)) {
                return 2;
            }
        }
        return 3;
    }

    // Role can be: admin - moderator - member - not a member,
    public static String getRoleDescription(Context context, String labelId) {
        String owner_admin_labels = LabelHelper.getOwnerAdminLabels(context);
        if (owner_admin_labels != null) {
            if (owner_admin_labels.contains(labelId)) {
                return "admin";
            }
        }
        String owner_moderator_labels = LabelHelper.getOwnerModeratorLabels(context);
        if (owner_moderator_labels != null) {
            if (owner_moderator_labels.contains(labelId)) {
                // find moderator name
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, labelId);
                if (cl != null) {
                    return cl.label;
                } else {
                    return "moderator";
                }
            }
        }
        String owner_member_labels = LabelHelper.getOwnerMemberLabels(context);
        if (owner_member_labels != null) {
            if (owner_member_labels.contains(labelId)) {
                return "member";
            }
        }
        return "not a member";
    }

    /**
     * String.split drops trailing empty strings, so "a;" splits to one part and is invalid. ";b"
     * gives two parts and is valid even though its id is empty. "a;b;c" is valid.
     */
    public static boolean isValidLabelEntry(String entry) {
        return (entry != null) && (entry.contains(";") && (entry.split(";").length >= 2));
    }

    /**
     * A null or empty label returns at once without calling the listener. Otherwise the tag is
     * observed with role 0, and the role actually stored is recomputed from the tag's member
     * lists. Unlike syncLabels, this path does not rebuild the private label list.
     */
    public static void loadLabel(Context context, String label, LabelListener listener) {
        if ((label == null) || label.isEmpty()) {
            return;
        }
        PubSubHelper.observeTag(label, 0, new PubSubHelper.TagCallback() {
            @Override
            public void onSuccess(String tag_unique_id, int unused, FirebasePubSubTag tag) {
                // Success without a tag or without a logged-in user does nothing, not even a
                // listener call.
                if ((tag != null) && ChatManager.getInstance().isUserLogged() && (ChatManager.getInstance().getLoggedUser() != null)) {
                    String currUserId = ChatManager.getInstance().getLoggedUser().getId();
                    // check our role
                    int userRole;
                    // The admin list is checked before moderators and members, so a user in
                    // several lists gets the first matching role.
                    if (tag.getAdmins().contains(currUserId)) {
                        userRole = 1;
                    } else if (tag.getModerators().contains(currUserId)) {
                        userRole = 4;
                    } else if (tag.getMembers().contains(currUserId)) {
                        userRole = 2;
                    } else {
                        userRole = 3;
                    }
                    // add|update
                    Integer group_id_int = PostStore.findGroupId(context, tag_unique_id);
                    // A group id of 0 or less means no local row yet, so the group is inserted
                    // instead of updated.
                    if (group_id_int > 0) {
                        PostStore.updateGroup(context, group_id_int, tag_unique_id, tag.getName(), tag.getType(), tag.getAdmins(), tag.getMembers(), tag.getModerators(), tag.getModerator_name(), tag.getRating(), tag.getTtl_hours(), tag.getAssist_message(), tag.getSafe_message(), tag.getSend_message_roles(), userRole);
                    } else {
                        PostStore.insertGroup(context, tag_unique_id, tag.getName(), tag.getType(), tag.getAdmins(), tag.getMembers(), tag.getModerators(), tag.getModerator_name(), tag.getRating(), tag.getTtl_hours(), tag.getAssist_message(), tag.getSafe_message(), tag.getSend_message_roles(), userRole);
                    }
                    // Update rating
                    LabelHelper.updateRating(context, tag_unique_id, tag.getRating());
                    // Notify that assistant is changed
                    AssistSafeStore.updateAssistState(context);
                    // Notify that safe is changed
                    AssistSafeStore.updateSafeState(context);
                    // Notify that label is changed
                    Intent intent = new Intent(LabelHelper.labelChangedAction);
                    intent.putExtra("label_unique_id", tag_unique_id);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // Listener
                    if (listener != null) {
                        listener.onLabelReady(tag_unique_id);
                    }
                }
            }

            @Override
            public void onFailure(String tag_unique_id) {
                if (listener != null) {
                    listener.onLabelError(tag_unique_id);
                }
            }
        });
    }

    /**
     * Runs in two phases for one role. First it deletes local groups of that role that ownerLabels
     * no longer mentions; unlisted groups below level 100 with a matching tag survive. Then it
     * observes every listed label and upserts each tag as it arrives, refreshing the rating, the
     * private list, and the assist and safe states. Observe failures are ignored.
     */
    public static void syncLabels(Context context, String ownerLabels, int userRole) {
        boolean hasToUpdatePrivateLabels = false;
        // Some stored labels may no longer match, remove them from local store
        Map<Integer, String> ownerPreviousLabels = PostStore.getGroupIdsByRole(context, userRole);
        Set<Map.Entry<Integer, String>> ownerPreviousLabels_ = ownerPreviousLabels.entrySet();
        for (Map.Entry<Integer, String> label_row : ownerPreviousLabels_) {
            final String label_unique_id = label_row.getValue();
            final Integer label_group_kind = label_row.getKey();
            // Remove record if it is no longer listed and (it is certified or it has no matching tag)
            final RippleUtil.CompactRecord cl = PostStore.loadGroup(context, label_unique_id);
            // "No longer listed" is a substring test against the whole comma-joined string, so an
            // id contained inside another listed id counts as listed. A null ownerLabels throws
            // here.
            if (!ownerLabels.contains(label_unique_id) &&
                ((cl == null) || (cl.level >= 100) || !TagFilter.hasMatchingTag(context, label_unique_id + ";" + cl.secondaryTag))
            ) {
                PostStore.deleteGroup(context, label_group_kind);
                if (cl != null) {
                    if (cl.level >= 100) {
                        // Remove posts
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Remove posts
                                PostStore.deleteLabelPosts(context, label_unique_id);
                                // Turn the tag off
                                TagFilter.toggleTag(context, label_unique_id + ";" + cl.secondaryTag, false, false);
                            }
                        }, 1000);
                    }
                }
                // Any deletion triggers a single private-list rebuild after the loop, not one
                // rebuild per group.
                hasToUpdatePrivateLabels = true;
            }
        }
        if (hasToUpdatePrivateLabels) {
            LabelHelper.updatePrivateLabels(context);
        }

        // An empty string skips observing, so the deletion phase alone clears every local group of
        // this role that passes the removal test.
        if (!ownerLabels.isEmpty()) {
            String[] array = ownerLabels.split(",");
            // Start an observe to update and save the record
            for (final String owner_label : array) {
                PubSubHelper.observeTag(owner_label, userRole, new PubSubHelper.TagCallback() {
                    @Override
                    public void onSuccess(String tag_unique_id, int user_role, FirebasePubSubTag tag) {
                        // The role is taken from the callback's user_role, which observeTag was
                        // given as userRole, and not from a variable in the enclosing loop.
                        if (tag != null) {
                            Integer group_id_int = PostStore.findGroupId(context, tag_unique_id);
                            if (group_id_int > 0) {
                                PostStore.updateGroup(context, group_id_int, tag_unique_id, tag.getName(), tag.getType(), tag.getAdmins(), tag.getMembers(), tag.getModerators(), tag.getModerator_name(), tag.getRating(), tag.getTtl_hours(), tag.getAssist_message(), tag.getSafe_message(), tag.getSend_message_roles(), user_role);
                            } else {
                                PostStore.insertGroup(context, tag_unique_id, tag.getName(), tag.getType(), tag.getAdmins(), tag.getMembers(), tag.getModerators(), tag.getModerator_name(), tag.getRating(), tag.getTtl_hours(), tag.getAssist_message(), tag.getSafe_message(), tag.getSend_message_roles(), user_role);
                            }
                            // Update rating
                            LabelHelper.updateRating(context, tag_unique_id, tag.getRating());
                            // Update private labels
                            LabelHelper.updatePrivateLabels(context);
                            // Notify that assistant is changed
                            AssistSafeStore.updateAssistState(context);
                            // Notify that safe is changed
                            AssistSafeStore.updateSafeState(context);
                        }
                    }

                    @Override
                    public void onFailure(String tag_unique_id) {
                    }
                });
            }
        }
    }

    // Saves the list and syncs the labels
    public static void saveOwnerAdminLabels(Context context, String ownerLabels) {
        // Save
        if (!ownerLabels.equals(LabelHelper.getOwnerAdminLabels(context))) {
            String storeName = context.getString(R.string.ripple_store);
            SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.putString("owner_admin_labels", ownerLabels);
            editor.apply();
        }
        // Sync
        LabelHelper.syncLabels(context, ownerLabels, 1);
    }

    /**
     * Same as the admin save, but for the member list, syncing with role 2.
     */
    public static void saveOwnerMemberLabels(Context context, String ownerLabels) {
        if (!ownerLabels.equals(LabelHelper.getOwnerMemberLabels(context))) {
            String storeName = context.getString(R.string.ripple_store);
            SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.putString("owner_member_labels", ownerLabels);
            editor.apply();
        }
        LabelHelper.syncLabels(context, ownerLabels, 2);
    }

    /**
     * Same as the admin save, but for the moderator list, syncing with role 4.
     */
    public static void saveOwnerModeratorLabels(Context context, String ownerLabels) {
        if (!ownerLabels.equals(LabelHelper.getOwnerModeratorLabels(context))) {
            String storeName = context.getString(R.string.ripple_store);
            SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.putString("owner_moderator_labels", ownerLabels);
            editor.apply();
        }
        LabelHelper.syncLabels(context, ownerLabels, 4);
    }

    /**
     * Rebuilds the private list from the admin, moderator and member lists, in that order. It
     * keeps each id whose stored group has a level of 100 or more, and seen_labels drops repeats.
     * For example, admin "a" and member "a,b", with both groups at level 100, give "a,b". Ids with
     * no stored group are skipped.
     */
    public static void updatePrivateLabels(Context context) {
        int test_level;
        // Create an empty set to check for duplicates
        HashSet<String> seen_labels = new HashSet<>();
        // Owner admin labels
        String privates = "";
        String owner_admin_labels = LabelHelper.getOwnerAdminLabels(context);
        if (owner_admin_labels != null && !owner_admin_labels.isEmpty()) {
            String[] array = owner_admin_labels.split(",");
            for (String single_owner_label : array) {
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, single_owner_label);
                if (cl != null) {
                    test_level = cl.level;
                    if (test_level >= 100) {
                        // Private, add to list
                        if (!seen_labels.contains(single_owner_label)) {
                            // Not seen
                            seen_labels.add(single_owner_label);
                            if (privates.isEmpty()) {
                                privates = single_owner_label;
                            } else {
                                privates = privates + "," + single_owner_label;
                            }
                        }
                    }
                }
            }
        }
        // Owner moderator labels
        String owner_moderator_labels = LabelHelper.getOwnerModeratorLabels(context);
        if (owner_moderator_labels != null && !owner_moderator_labels.isEmpty()) {
            String[] array = owner_moderator_labels.split(",");
            for (String single_owner_label : array) {
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, single_owner_label);
                if (cl != null) {
                    test_level = cl.level;
                    if (test_level >= 100) {
                        // Private, add to list
                        if (!seen_labels.contains(single_owner_label)) {
                            // Not seen
                            seen_labels.add(single_owner_label);
                            if (privates.isEmpty()) {
                                privates = single_owner_label;
                            } else {
                                privates = privates + "," + single_owner_label;
                            }
                        }
                    }
                }
            }
        }
        // Owner user labels
        String owner_member_labels = LabelHelper.getOwnerMemberLabels(context);
        if (owner_member_labels != null && !owner_member_labels.isEmpty()) {
            String[] array = owner_member_labels.split(",");
            for (String single_owner_label : array) {
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, single_owner_label);
                if (cl != null) {
                    test_level = cl.level;
                    if (test_level >= 100) {
                        // Private, add to list
                        if (!seen_labels.contains(single_owner_label)) {
                            // Not seen
                            seen_labels.add(single_owner_label);
                            if (privates.isEmpty()) {
                                privates = single_owner_label;
                            } else {
                                privates = privates + "," + single_owner_label;
                            }
                        }
                    }
                }
            }
        }
        // Save
        if (!privates.equals(LabelHelper.getOwnerPrivateLabels(context))) {
            String storeName = context.getString(R.string.ripple_store);
            SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.putString("owner_private_labels", privates);
            editor.apply();
            Intent intent = new Intent(privateLabelsChangedAction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Counts only entries that pass isValidLabelEntry. For example, "a;A,,b" gives 1, because the
     * empty entry and "b" have no second ';' part.
     */
    public static int countValidLabels(String customLabelList) {
        int sum = 0;
        String[] labels = customLabelList.split(",");
        for (String label : labels) {
            if (LabelHelper.isValidLabelEntry(label)) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Keeps, in their original order, the entries that pass both canPostWithLabel and
     * LocationPrefs.isMessageAllowed, joined by commas. The group levels are loaded once and
     * shared by every check. Entries without ';' count as public, so they rely only on the
     * location check.
     */
    public static String filterVisibleLabels(Context context, String customLabelList) {
        String[] labels = customLabelList.split(",");
        // Select records
        Map<String, ?> map = PostStore.getGroupTypes(context);
        StringBuilder tempStringBuilder = new StringBuilder();
        for (String label : labels) {
            if (canPostWithLabel(context, label, map)) {
                if (LocationPrefs.isMessageAllowed(context, label)) {
                    // An empty builder means nothing has been kept yet, so the first kept entry
                    // starts a new builder with no leading comma.
                    if (tempStringBuilder.toString().equalsIgnoreCase("")) {
                        tempStringBuilder = new StringBuilder(label);
                    } else {
                        tempStringBuilder.append(",").append(label);
                    }
                }
            }
        }
        return tempStringBuilder.toString();
    }

    /**
     * Returns the whole "id;name" entry rather than its id, or null when no entry is valid.
     */
    public static String getFirstValidLabel(String customLabelList) {
        String[] labels = customLabelList.split(",");
        for (String label : labels) {
            if (LabelHelper.isValidLabelEntry(label)) {
                return label;
            }
        }
        return null;
    }

    /**
     * Returns the second ';' part. For example, "a;b;c" gives "b", while "a;" gives null because
     * split drops the trailing empty part.
     */
    public static String getLabelName(String customLabel) {
        if (customLabel != null && customLabel.contains(";")) {
            String[] labels = customLabel.split(";");
            if (labels.length >= 2) {
                return labels[1];
            }
        }
        return null;
    }

    /**
     * Returns the stored group's level, the same value the posting checks compare with 100 to 103,
     * rather than its curr_rating. Returns -1 for an invalid entry or when no group is stored.
     */
    public static int getLabelRating(Context context, String customLabel) {
        if (LabelHelper.isValidLabelEntry(customLabel)) {
            String label_unique_id = customLabel.split(";")[0];
            String label_name = customLabel.split(";")[1];
            RippleUtil.CompactRecord cl = PostStore.loadGroup(context, label_unique_id);
            if (cl != null) {
                return cl.level;
            }
        }
        return -1;
    }

    /**
     * Returns the first ';' part only when a second part exists, so "a;" gives null.
     */
    public static String getLabelId(String customLabel) {
        if (customLabel != null && customLabel.contains(";")) {
            String[] labels = customLabel.split(";");
            if (labels.length >= 2) {
                return labels[0];
            }
        }
        return null;
    }

    /**
     * Builds the "you can post" hint with user_can_post_label as the default. The group's target
     * is tested as a role before the level, so admin (1) and moderator (4) targets win over any
     * level. Then certified levels are handled, where 101 cannot post and 100, 102 and 103 can.
     * After that come target 2, level 1 (cannot post), and levels 2 or 3 without a matching tag
     * (follow to post).
     */
    public static String describeCanPost(Context context, String customLabelList) {
        // Creates message for send_message_roles
        String result = context.getResources().getString(R.string.user_can_post_label);
        // Cycle the array, the last matching label wins
        String[] labels = customLabelList.split(",");
        for (String entry : labels) {
            if (LabelHelper.isValidLabelEntry(entry)) {
                // The tag match uses the full "id;name" entry, and it is computed before the group
                // lookup even when no group is found.
                boolean has_matching_tags = TagFilter.hasMatchingTag(context, entry);
                String label_unique_id = entry.split(";")[0];
                String label_name = entry.split(";")[1];
                RippleUtil.CompactRecord cl = PostStore.loadGroup(context, label_unique_id);
                if (cl != null) {
                    int role = cl.target;
                    // Creates string
                    if (role == 1) {
                        result = context.getResources().getString(R.string.certified_admin_can_post_label) + " " + label_name + ".";
                    } else if (role == 4) {
                        result = context.getResources().getString(R.string.certified_moderator_can_post_label) + " " + cl.label + " " + context.getResources().getString(R.string.of) + " " + label_name + ".";
                    } else if (cl.level >= 100) {
                        if (cl.level == 101) {
                            result = context.getResources().getString(R.string.user_cannot_post_label);
                        } else if (cl.level == 100 || cl.level == 102 || cl.level == 103) {
                            result = context.getResources().getString(R.string.certified_user_can_post_label) + " " + label_name + ".";
                        }
                    } else if (role == 2) {
                        result = context.getResources().getString(R.string.certified_user_can_post_label) + " " + label_name + ".";
                    } else if (cl.level == 1) {
                        result = context.getResources().getString(R.string.user_cannot_post_label);
                    } else if ((cl.level == 2 || cl.level == 3) && !has_matching_tags) {
                        result = context.getResources().getString(R.string.follow_to_post_label);
                    }
                }
            }
        }
        return result;
    }
    
}
