/*
 * Stores and reads posts, services, groups, person ratings and share rows through the app's
 * content provider, and turns stored rows into Note and Post view objects for display. publishNote
 * and publishService write the row first, through insertPost/updatePost or
 * insertService/updateService, and only then send a local broadcast with an encoded record, so a
 * receiver of one of the action strings finds the row already saved under the object id it is
 * given. Share rows link an object id to a colon-separated key path of the form
 * keySpace:base:channelName:keyId. Rows of type 1 or 3 mark a post as published and rows of type 2
 * or 4 mark it as pending, and deletePost, getPublishedKeyPath and the view builders all branch on
 * those types. Labels saved with posts or services are also recorded in the shared ChannelCache,
 * and ratings are mirrored into PersonDataUtils.
 */
package app.data.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.cache.ChannelCache;
import app.cache.PushIdGenerator;
import app.cache.RippleUtil;
import e.j.a.follow.PersonBlockStore;
import app.label.LabelHelper;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;
import app.rating.RatingUpdater;
import app.ui.listeners.Note;
import app.ui.listeners.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ixnoto.android.utils.PersonDataUtils;

/**
 * Content provider operations for posts, services, groups and person ratings.
 * Also holds the broadcast actions used to publish notes and services.
 */
public class PostStore {

    /**
     * Each broadcast action name is the simple class name plus a suffix, so publishNoteAction is
     * "PostStore.publish_note". Receivers registered with LocalBroadcastManager must use these
     * exact strings, and renaming the class changes all five of them together.
     */
    public static final String publishNoteAction =              PostStore.class.getSimpleName() + ".publish_note";
    public static final String republishNoteAction =            PostStore.class.getSimpleName() + ".republish_note";
    public static final String onlineDeleteUpdateAction =       PostStore.class.getSimpleName() + ".online_delete_update_notes";
    public static final String publishServiceAction =           PostStore.class.getSimpleName() + ".publish_service";
    public static final String republishServiceAction =         PostStore.class.getSimpleName() + ".republish_service";
    public static final String TAG = PostStore.class.getSimpleName();

    /**
     * Saves a note and broadcasts it for publishing. A new note is inserted and sent with
     * publishNoteAction and the new row id. An edited note is updated and then sent either with
     * republishNoteAction, carrying the parts of its existing published key path, or with
     * publishNoteAction when it has no such share row. When validation fails the method returns
     * without writing or sending anything.
     */
    public static void publishNote(Context context, int postId, boolean isNew, int postType, boolean postOwner, String postLabel, String postTitle, String postContent,
                                   String postUrl, String postAuthor, String postStartVersionId, String postCurrVersionId, String link_post_ver_id, String publishSpace,
                                   String postNoteType, boolean postShareLocationIsSet, double postShareLatitude, double postShareLongitude, int postShareLocationType,
                                   boolean postShareTimeIsSet, String postShareTime, boolean postTtlIsSet, String postTtlTime, long ttlDuration, boolean postReplyToIsSet,
                                   String postReplyTo, boolean postReplyGroupIsSet, String postReplyGroup, boolean postCallBackIsSet, String postCallBack,
                                   int ownerDistanceDisplayMin, int postRange, String ownerCurrRating, boolean customLabelIsSet, String customLabelName,
                                   int customLabelType, int customLabelAuthorRole, String customLabelAdmins, String customLabelRating) {
        // The validation chain starts true only for a new note or a non-negative id, and each
        // required string then forces false if it is null or empty. Example: isNew false, postId 7
        // and an empty postTitle give false, so the method returns before any write. postUrl,
        // publishSpace and the optional fields are not checked.
        boolean isValid = isNew || postId >= 0;
        isValid = (postLabel != null && !postLabel.isEmpty()) ? isValid : false;
        isValid = (postTitle != null && !postTitle.isEmpty()) ? isValid : false;
        isValid = (postContent != null && !postContent.isEmpty()) ? isValid : false;
        isValid = (postAuthor != null && !postAuthor.isEmpty()) ? isValid : false;
        isValid = (postStartVersionId != null && !postStartVersionId.isEmpty()) ? isValid : false;
        isValid = (postCurrVersionId != null && !postCurrVersionId.isEmpty()) ? isValid : false;
        if (!isValid) {
            return;
        }

        // The row is written before the broadcast so that publish_object_id names a saved row.
        // insertPost cannot return -1 here, because label, title and content have already been
        // checked.
        if (isNew) {
            int newPostId = insertPost(context, postType, postOwner, postLabel, postTitle, postContent, postUrl, postAuthor, postStartVersionId,
                    postCurrVersionId, link_post_ver_id, postNoteType, postShareLocationIsSet, postShareLatitude, postShareLongitude, postShareLocationType,
                    postShareTimeIsSet, postShareTime, postTtlIsSet, postTtlTime, postReplyToIsSet, postReplyTo, postReplyGroupIsSet,
                    postReplyGroup, postCallBackIsSet, postCallBack, ownerDistanceDisplayMin, postRange, ownerCurrRating, customLabelIsSet,
                    customLabelName, customLabelType, customLabelAuthorRole, customLabelAdmins, customLabelRating);
            // The encoded publish_text is built from the same arguments that were just stored, not
            // read back from the row.
            String publishText = RippleUtil.encodeFullRecord(null, false, false, postType, postLabel, postTitle, postContent, postUrl, postAuthor,
                    postReplyTo, postReplyGroup, postCallBack, postStartVersionId, postCurrVersionId, link_post_ver_id, ownerDistanceDisplayMin,
                    postRange, customLabelIsSet, customLabelName, customLabelType, customLabelAuthorRole, customLabelAdmins, customLabelRating);
            // The intent carries everything a receiver needs for a first publish: space, note
            // type, encoded text, the label string as given (registerKeys treats it as
            // comma-separated), the new row id, an edited flag of false, and the ttl duration.
            Intent intent = new Intent(publishNoteAction);
            intent.putExtra("publish_space", publishSpace);
            intent.putExtra("publish_note_type", postNoteType);
            intent.putExtra("publish_text", publishText);
            intent.putExtra("publish_labels", postLabel);
            intent.putExtra("publish_object_id", newPostId);
            intent.putExtra("publish_is_edited", false);
            intent.putExtra("publish_ttl_duration", ttlDuration);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // For an edit, updatePost writes only when postId > 0. With postId 0 the validation
            // above still passes, no row changes, and the broadcast below is still sent.
            updatePost(context, postId, postType, postLabel, postTitle, postContent, postUrl, postAuthor, postStartVersionId,
                    postCurrVersionId, link_post_ver_id, postNoteType, postShareLocationIsSet, postShareLatitude, postShareLongitude, postShareLocationType,
                    postShareTimeIsSet, postShareTime, postTtlIsSet, postTtlTime, postReplyToIsSet, postReplyTo, postReplyGroupIsSet,
                    postReplyGroup, postCallBackIsSet, postCallBack, ownerDistanceDisplayMin, postRange, ownerCurrRating, customLabelIsSet,
                    customLabelName, customLabelType, customLabelAuthorRole, customLabelAdmins, customLabelRating);
            String publishText = RippleUtil.encodeFullRecord(null, false, false, postType, postLabel, postTitle, postContent, postUrl, postAuthor,
                    postReplyTo, postReplyGroup, postCallBack, postStartVersionId, postCurrVersionId, link_post_ver_id, ownerDistanceDisplayMin,
                    postRange, customLabelIsSet, customLabelName, customLabelType, customLabelAuthorRole, customLabelAdmins, customLabelRating);
            // getPublishedKeyPath returns a path only when the post's first share row has type 1
            // or 3. Every other case, including a post with no share rows, yields null, and the
            // note is then sent as a fresh publish.
            String keyPath = getPublishedKeyPath(context, postId);
            Intent intent;
            if (keyPath != null) {
                // key path = keySpace:base:channelName:keyId
                String[] components = keyPath.split(":");
                // For a key path such as "public:b1:c1:k9", base is "b1", channelName is "c1" and
                // keyId is "k9". The keySpace part is not sent; publish_space comes from the
                // argument. A stored path with fewer than four parts throws
                // ArrayIndexOutOfBoundsException here.
                String base = components[1];
                String channelName = components[2];
                String keyId = components[3];
                intent = new Intent(republishNoteAction);
                intent.putExtra("publish_space", publishSpace);
                intent.putExtra("publish_base", base);
                intent.putExtra("publish_channel_name", channelName);
                intent.putExtra("publish_keyid", keyId);
                intent.putExtra("publish_note_type", postNoteType);
                intent.putExtra("publish_text", publishText);
                intent.putExtra("publish_labels", postLabel);
                intent.putExtra("publish_object_id", postId);
                // Only this republish branch marks the intent as edited. The fallback below
                // publishes again with the same row id but without any key parts.
                intent.putExtra("publish_is_edited", true);
            } else {
                intent = new Intent(publishNoteAction);
                intent.putExtra("publish_space", publishSpace);
                intent.putExtra("publish_note_type", postNoteType);
                intent.putExtra("publish_text", publishText);
                intent.putExtra("publish_labels", postLabel);
                intent.putExtra("publish_object_id", postId);
                intent.putExtra("publish_is_edited", false);
            }
            // The ttl duration is added after the branch, so both the republish intent and the
            // fresh-publish intent carry it.
            intent.putExtra("publish_ttl_duration", ttlDuration);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Saves a service and broadcasts it. Unlike publishNote, it does not look up share rows. A new
     * service is always sent with publishServiceAction and an edited one always with
     * republishServiceAction. Both intents are keyed by the start version id and addressed to
     * serviceReplyTo as publish_user.
     */
    public static void publishService(Context context, int serviceId, boolean isNew, int serviceType, boolean serviceOwner, String serviceLabel, String serviceTitle,
                                      String serviceCost, String serviceDescription, String serviceUrl, String serviceAuthor, String serviceStartVersionId,
                                      String serviceCurrVersionId, String publishSpace, boolean serviceReplyToIsSet, String serviceReplyTo,
                                      boolean serviceReviewGroupIsSet, String serviceReviewGroup, String ownerCurrRating) {
        // Uses the same validation pattern as publishNote, with cost and description also
        // required. url, space, reply-to and review group may be empty.
        boolean isValid = isNew || serviceId >= 0;
        isValid = (serviceLabel != null && !serviceLabel.isEmpty()) ? isValid : false;
        isValid = (serviceTitle != null && !serviceTitle.isEmpty()) ? isValid : false;
        isValid = (serviceCost != null && !serviceCost.isEmpty()) ? isValid : false;
        isValid = (serviceDescription != null && !serviceDescription.isEmpty()) ? isValid : false;
        isValid = (serviceAuthor != null && !serviceAuthor.isEmpty()) ? isValid : false;
        isValid = (serviceStartVersionId != null && !serviceStartVersionId.isEmpty()) ? isValid : false;
        isValid = (serviceCurrVersionId != null && !serviceCurrVersionId.isEmpty()) ? isValid : false;
        if (!isValid) {
            return;
        }

        Intent intent;
        if (isNew) {
            // Inserting before the intent is built gives the receiver the new row id in
            // publish_service_id.
            int newServiceId = insertService(context, serviceType, serviceOwner, serviceLabel, serviceTitle, serviceCost, serviceDescription, serviceUrl,
                    serviceAuthor, serviceStartVersionId, serviceCurrVersionId, serviceReplyToIsSet, serviceReplyTo, serviceReviewGroupIsSet,
                    serviceReviewGroup, ownerCurrRating);
            // encodeShortRecord receives the validated arguments directly, so the broadcast text
            // matches what was just stored.
            String publishText = RippleUtil.encodeShortRecord(null, false, false, serviceLabel, serviceTitle, serviceCost, serviceDescription,
                    serviceUrl, serviceAuthor, serviceReplyTo, serviceReviewGroup, serviceStartVersionId, serviceCurrVersionId);
            intent = new Intent(publishServiceAction);
            intent.putExtra("publish_space", publishSpace);
            intent.putExtra("publish_user", serviceReplyTo);
            intent.putExtra("publish_text", publishText);
            intent.putExtra("publish_keyid", serviceStartVersionId);
            intent.putExtra("publish_service_id", newServiceId);
        } else {
            // updateService writes nothing for serviceId 0, but the republish intent is still sent
            // with that id.
            updateService(context, serviceId, serviceType, serviceOwner, serviceLabel, serviceTitle, serviceCost, serviceDescription, serviceUrl,
                    serviceAuthor, serviceStartVersionId, serviceCurrVersionId, serviceReplyToIsSet, serviceReplyTo, serviceReviewGroupIsSet,
                    serviceReviewGroup, ownerCurrRating);
            String publishText = RippleUtil.encodeShortRecord(null, false, false, serviceLabel, serviceTitle, serviceCost, serviceDescription,
                    serviceUrl, serviceAuthor, serviceReplyTo, serviceReviewGroup, serviceStartVersionId, serviceCurrVersionId);
            intent = new Intent(republishServiceAction);
            intent.putExtra("publish_space", publishSpace);
            intent.putExtra("publish_user", serviceReplyTo);
            intent.putExtra("publish_text", publishText);
            intent.putExtra("publish_keyid", serviceStartVersionId);
            intent.putExtra("publish_service_id", serviceId);
        }
        // One send after the branch covers both the new case and the edited case.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Copies every row of the person table into PersonDataUtils, keyed by unique_id. The value has
     * the same shape that saveRating writes, so after this call the in-memory data matches the
     * stored ratings.
     */
    public static void refreshPersonData(Context context) {
        String[] projection = { "unique_id", "rating", "my_vote", "stats", "last_update_time" };
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.PERSON_URI, projection, null, null, sortOrder);

        // moveToFirst in the condition already positions the cursor. The loop then visits exactly
        // getCount rows and advances once per row. An empty table leaves PersonDataUtils
        // unchanged.
        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
                String rating = cursor.getString(cursor.getColumnIndexOrThrow("rating"));
                int vote = cursor.getInt(cursor.getColumnIndexOrThrow("my_vote"));
                String stats = cursor.getString(cursor.getColumnIndexOrThrow("stats"));
                String last_update_time = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
                // Example: rating "4" with stats "10,2" gives "4,10,2". A null or empty stats
                // gives just "4".
                String ratingAndStats = (stats != null && !stats.isEmpty()) ? rating + "," + stats : rating;
                PersonDataUtils.addOrUpdatePersonData(uniqueId,ratingAndStats);
                cursor.moveToNext();
            }
        }
        // The cursor is closed whether or not it returned any rows.
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Overwrites every column of an existing group row in the custom label table, addressed by row
     * id. Nothing is written unless uniqueId, groupName and currRating are non-empty and groupId >
     * 0. There is no insert fallback; insertGroup creates new groups.
     */
    public static void updateGroup(Context context, int groupId, String uniqueId, String groupName, int groupType, String admins, String members, String moderators, String moderatorName, String currRating, int ttlHours, String assistMessage, String safeMessage, String sendMessageRoles, int userRole) {
        if (uniqueId != null && !uniqueId.isEmpty() && groupName != null && !groupName.isEmpty() && currRating != null && !currRating.isEmpty()) {
            ContentValues values = new ContentValues();

            values.put("unique_id", uniqueId);
            values.put("name", groupName);
            values.put("type", groupType);
            values.put("admins", admins);
            values.put("members", members);
            values.put("moderators", moderators);
            values.put("moderator_name", moderatorName);
            values.put("curr_rating", currRating);
            values.put("ttl_hours", ttlHours);
            // Each flag comes from whether its message is empty, so assistMessage and safeMessage
            // must be non-null. Example: assistMessage "" stores assist_is_set 0 with empty text,
            // and "Help" stores 1.
            values.put("assist_is_set", (!assistMessage.isEmpty()) ? 1 : 0);
            values.put("assist_message", assistMessage);
            values.put("safe_is_set", (!safeMessage.isEmpty()) ? 1 : 0);
            values.put("safe_message", safeMessage);
            values.put("send_message_roles", sendMessageRoles);
            values.put("user_role", userRole);

            if (groupId > 0) {
                // The row is addressed by its provider id, not by unique_id. findGroupId turns a
                // unique id into this id.
                Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.CUSTOM_LABEL_URI, groupId);
                context.getContentResolver().update(updateUri, values, null, null);
            }
        }
    }

    /**
     * Rewrites an existing post row from the given fields and refreshes its update and activity
     * times. creation_time, is_seen, owner and the vote columns keep their stored values. Label,
     * title and content must all be non-empty; otherwise nothing happens, not even label
     * registration.
     */
    public static void updatePost(Context context, int postId, int postType, String postLabel, String postTitle, String postContent, String postUrl, String postAuthor, String postStartVersionId,
                                  String postCurrVersionId, String link_post_ver_id, String postNoteType, boolean postShareLocationIsSet, double postShareLatitude, double postShareLongitude, int postShareLocationType,
                                  boolean postShareTimeIsSet, String postShareTime, boolean postTtlIsSet, String postTtlTime, boolean postReplyToIsSet, String postReplyTo, boolean postReplyGroupIsSet,
                                  String postReplyGroup, boolean postCallBackIsSet, String postCallBack, int ownerDistanceDisplayMin, int postRange, String ownerCurrRating, boolean customLabelIsSet,
                                  String customLabelName, int customLabelType, int customLabelAuthorRole, String customLabelAdmins, String customLabelRating) {
        Uri updateUri;
        if (postLabel != null && !postLabel.equals("") && postTitle != null && !postTitle.equals("") && postContent != null && !postContent.equals("")) {
            ContentValues values = new ContentValues();
            values.put("label", postLabel);
            values.put("title", postTitle);
            values.put("content", postContent);
            values.put("author", postAuthor);
            values.put("url", postUrl);
            values.put("start_version_id", postStartVersionId);
            values.put("curr_version_id", postCurrVersionId);
            values.put("link_post_ver_id", link_post_ver_id);
            values.put("note_type", postNoteType);
            values.put("type", postType);
            // Each optional group stores a 0/1 flag and writes its value only when the flag is
            // set, so an unset group keeps its old value in the row. Example: turning off share
            // location keeps the previous latitude and longitude, and buildNoteView ignores them
            // because share_location_set is 0.
            values.put("share_location_set", postShareLocationIsSet ? 1 : 0);
            if (postShareLocationIsSet) {
                values.put("share_latitude", postShareLatitude);
                values.put("share_longitude", postShareLongitude);
                values.put("share_location_type", postShareLocationType);
            }

            values.put("share_time_set", postShareTimeIsSet ? 1 : 0);
            if (postShareTimeIsSet) {
                values.put("share_time", postShareTime);
            }

            values.put("ttl_set", postTtlIsSet ? 1 : 0);
            if (postTtlIsSet) {
                values.put("ttl_time", postTtlTime);
            }

            values.put("reply_to_set", postReplyToIsSet ? 1 : 0);
            if (postReplyToIsSet) {
                values.put("reply_to", postReplyTo);
            }

            values.put("reply_group_set", postReplyGroupIsSet ? 1 : 0);
            if (postReplyGroupIsSet) {
                values.put("reply_group", postReplyGroup);
            }

            // Unlike the other optional fields, call_back is cleared to null when unset. An edit
            // that drops the call back therefore removes the stored value.
            values.put("call_back_set", postCallBackIsSet ? 1 : 0);
            if (postCallBackIsSet) {
                values.put("call_back", postCallBack);
            } else {
                values.put("call_back", (String) null);
            }

            values.put("owner_dist_display_min", ownerDistanceDisplayMin);
            values.put("post_range", postRange);

            values.put("owner_curr_rating", ownerCurrRating);

            values.put("custom_label_set", customLabelIsSet ? 1 : 0);
            // customLabelName has the form "uniqueId;name" and is split only after
            // LabelHelper.isValidLabelEntry accepts it. Example: "g42;Street" stores unique id
            // "g42" and name "Street". Type, author role, admins and rating are written only in
            // that case.
            if (customLabelIsSet && LabelHelper.isValidLabelEntry(customLabelName)) {
                String cl_unique_id = customLabelName.split(";")[0];
                String cl_name = customLabelName.split(";")[1];
                values.put("custom_label_unique_id", cl_unique_id);
                values.put("custom_label_name", cl_name);
                values.put("custom_label_type", customLabelType);
                values.put("custom_label_author_role", customLabelAuthorRole);
                values.put("custom_label_admins", customLabelAdmins);
                values.put("custom_label_rating", customLabelRating);
            }

            // One timestamp is used for both columns, so the update and activity times are equal
            // after an edit. Several list queries sort on last_update_time, so an edited post
            // moves to the top of them.
            String currentTimeStr = RippleUtil.formatTimestamp(System.currentTimeMillis());
            values.put("last_update_time", currentTimeStr);
            values.put("last_activity_time", currentTimeStr);
            // Row ids start at 1, so postId 0 or below skips the write but still reaches label
            // registration.
            if (postId > 0) {
                updateUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
                context.getContentResolver().update(updateUri, values, null, null);
            }

            // Each comma-separated label is added to the shared ChannelCache. This runs even when
            // no row was updated.
            registerKeys(postLabel);
        }
    }

    /**
     * Rewrites an existing service row, including owner, and sets is_active to 1, so editing a
     * deactivated service makes it active again. Label, title, cost and description must be
     * non-empty. reply_to and review_group keep their old values when their flags are unset.
     */
    public static void updateService(Context context, int serviceId, int serviceType, boolean serviceOwner, String serviceLabel, String serviceTitle, String serviceCost, String serviceDescription, String serviceUrl, String serviceAuthor, String serviceStartVersionId, String serviceCurrVersionId, boolean serviceReplyToIsSet, String serviceReplyTo, boolean serviceReviewGroupIsSet, String serviceReviewGroup, String ownerCurrRating) {
        Uri updateUri;

        if (serviceLabel != null && !serviceLabel.equals("") && serviceTitle != null && !serviceTitle.equals("") && serviceCost != null && !serviceCost.equals("") && serviceDescription != null && !serviceDescription.equals("")) {
            ContentValues values = new ContentValues();
            values.put("owner", serviceOwner ? 1 : 0);
            values.put("label", serviceLabel);
            values.put("title", serviceTitle);
            values.put("cost", serviceCost);
            values.put("description", serviceDescription);
            values.put("author", serviceAuthor);
            values.put("url", serviceUrl);

            values.put("start_version_id", serviceStartVersionId);
            values.put("curr_version_id", serviceCurrVersionId);
            // The is_active value written here is what buildServiceView reads to choose between
            // EDIT/CANCEL and ENABLE/DELETE, and what deactivateService reads to decide on remote
            // removal.
            values.put("is_active", 1);

            values.put("type", serviceType);

            values.put("reply_to_set", serviceReplyToIsSet ? 1 : 0);
            if (serviceReplyToIsSet) {
                values.put("reply_to", serviceReplyTo);
            }

            values.put("review_group_set", serviceReviewGroupIsSet ? 1 : 0);
            if (serviceReviewGroupIsSet) {
                values.put("review_group", serviceReviewGroup);
            }

            values.put("owner_curr_rating", ownerCurrRating);

            // Time string
            //
            String currentTimeStr = RippleUtil.formatTimestamp(System.currentTimeMillis());
            values.put("last_update_time", currentTimeStr);
            values.put("last_activity_time", currentTimeStr);
            // serviceId 0 or below skips the write, but the labels are still registered below.
            if (serviceId > 0) {
                updateUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
                context.getContentResolver().update(updateUri, values, null, null);
            }

            registerKeys(serviceLabel);
        }
    }

    /**
     * Stores only the owner's current rating on one post row. Any exception from the provider is
     * swallowed, so a failed update leaves the old rating in place without telling the caller.
     */
    public static void updateOwnerRating(Context context, int postId, String ownerCurrRating) {
        try {
            if (postId > 0) {
                ContentValues values = new ContentValues();
                values.put("owner_curr_rating", ownerCurrRating);
                Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
                context.getContentResolver().update(updateUri, values, null, null);
                values.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same pattern as updateOwnerRating for the my_vote column, which buildNoteView
     * reads back. Ids of 0 or below and provider errors leave the row unchanged without notice.
     */
    public static void updateMyVote(Context context, int postId, int vote) {
        try {
            if (postId > 0) {
                ContentValues values = new ContentValues();
                values.put("my_vote", vote);
                Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
                context.getContentResolver().update(updateUri, values, null, null);
                values.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes only the share and ttl columns of a post and leaves its content alone. Share location
     * and share time use the flag-then-value pattern. ttl_time is always written with postTtlTime,
     * even when postTtlIsSet is false.
     */
    public static void updateShareSettings(Context context, int postId, boolean shareLocationIsSet, double postShareLatitude, double postShareLongitude, int postShareLocationType, boolean postShareTimeIsSet, String postShareTime, boolean postTtlIsSet, String postTtlTime) {
        ContentValues values = new ContentValues();
        values.put("share_location_set", shareLocationIsSet? 1 : 0);
        if (shareLocationIsSet) {
            values.put("share_latitude", postShareLatitude);
            values.put("share_longitude", postShareLongitude);
            values.put("share_location_type", postShareLocationType);
        }
        values.put("share_time_set", postShareTimeIsSet? 1 : 0);
        if (postShareTimeIsSet) values.put("share_time", postShareTime);
        values.put("ttl_set", postTtlIsSet? 1 : 0);
        values.put("ttl_time", postTtlTime);
        // Nothing is written for postId 0 or below. No labels are registered here, since labels
        // are not changed.
        if (postId > 0) {
            Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
            context.getContentResolver().update(updateUri, values, null, null);
        }
    }

    /**
     * Creates a post row and returns its new id, or -1 when label, title or content is null or
     * empty. The row starts unseen, with zeroed vote and reply counters. Its labels are registered
     * in ChannelCache after the insert.
     */
    public static int insertPost(Context context, int postType, boolean postOwner, String postLabel, String postTitle, String postContent, String postUrl, String postAuthor, String postStartVersionId,
                                 String postCurrVersionId, String link_post_ver_id, String postNoteType, boolean postShareLocationIsSet, double postShareLatitude, double postShareLongitude, int postShareLocationType,
                                 boolean postShareTimeIsSet, String postShareTime, boolean postTtlIsSet, String postTtlTime, boolean postReplyToIsSet, String postReplyTo, boolean postReplyGroupIsSet,
                                 String postReplyGroup, boolean postCallBackIsSet, String postCallBack, int ownerDistanceDisplayMin, int postRange, String ownerCurrRating, boolean customLabelIsSet,
                                 String customLabelName, int customLabelType, int customLabelAuthorRole, String customLabelAdmins, String customLabelRating) {
        Uri insertUri;

        if (postLabel == null || postLabel.equals("") || postTitle == null || postTitle.equals("") || postContent == null || postContent.equals("")) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("owner", postOwner ? 1 : 0);
        values.put("label", postLabel);
        values.put("title", postTitle);
        values.put("content", postContent);
        values.put("author", postAuthor);
        values.put("url", postUrl);

        // New rows start with is_seen 0. hasSeenPosts counts only rows where this later becomes 1.
        values.put("is_seen", 0);
        values.put("start_version_id", postStartVersionId);
        values.put("curr_version_id", postCurrVersionId);
        values.put("link_post_ver_id", link_post_ver_id);

        values.put("type", postType);

        values.put("note_type", postNoteType);

        values.put("share_location_set", postShareLocationIsSet ? 1 : 0);
        if (postShareLocationIsSet) {
            values.put("share_latitude", postShareLatitude);
            values.put("share_longitude", postShareLongitude);
            values.put("share_location_type", postShareLocationType);
        }

        values.put("share_time_set", postShareTimeIsSet ? 1 : 0);
        if (postShareTimeIsSet) {
            values.put("share_time", postShareTime);
        }

        values.put("ttl_set", postTtlIsSet ? 1 : 0);
        if (postTtlIsSet) {
            values.put("ttl_time", postTtlTime);
        }

        // Unlike updatePost, an unset reply_to or reply_group is written as an explicit null, so a
        // new row never carries a leftover value.
        values.put("reply_to_set", postReplyToIsSet ? 1 : 0);
        if (postReplyToIsSet) {
            values.put("reply_to", postReplyTo);
        } else {
            values.put("reply_to", (String) null);
        }

        values.put("reply_group_set", postReplyGroupIsSet ? 1 : 0);
        if (postReplyGroupIsSet) {
            values.put("reply_group", postReplyGroup);
        } else {
            values.put("reply_group", (String) null);
        }

        values.put("call_back_set", postCallBackIsSet ? 1 : 0);
        if (postCallBackIsSet) {
            values.put("call_back", postCallBack);
        } else {
            values.put("call_back", (String) null);
        }

        values.put("owner_dist_display_min", ownerDistanceDisplayMin);
        values.put("post_range", postRange);

        // Votes are tied to the start version id. vote_details starts as three zero counts,
        // "0,0,0", which AppPreferences.parseVotes later turns into display text; my_reply_details
        // starts as "0,0".
        values.put("vote_version_id", postStartVersionId);
        values.put("vote_details", "0,0,0");
        values.put("owner_curr_rating", ownerCurrRating);

        values.put("my_reply_details", "0,0");

        values.put("custom_label_set", customLabelIsSet ? 1 : 0);
        if (customLabelIsSet && LabelHelper.isValidLabelEntry(customLabelName)) {
            String cl_unique_id = customLabelName.split(";")[0];
            String cl_name = customLabelName.split(";")[1];
            values.put("custom_label_unique_id", cl_unique_id);
            values.put("custom_label_name", cl_name);
            values.put("custom_label_type", customLabelType);
            values.put("custom_label_author_role", customLabelAuthorRole);
            values.put("custom_label_admins", customLabelAdmins);
            values.put("custom_label_rating", customLabelRating);
        }

        // creation_time, last_update_time and last_activity_time share one timestamp, so a new
        // post sorts by the moment it was created.
        String currentTimeStr = RippleUtil.formatTimestamp(System.currentTimeMillis());
        values.put("creation_time", currentTimeStr);
        values.put("last_update_time", currentTimeStr);
        values.put("last_activity_time", currentTimeStr);

        // parseId reads the trailing number of the returned content URI, and the int cast assumes
        // row ids fit in 32 bits.
        insertUri = context.getContentResolver().insert(CustomContentProvider.OBJECT_URI, values);
        int postId = (int) ContentUris.parseId(insertUri);

        registerKeys(postLabel);

        return postId;
    }

    /**
     * Creates an active service row and returns its id, or -1 when label, title, cost or
     * description is missing. Votes start at "0,0,0" against the start version id, an unset
     * reply_to or review_group is stored as null, and the labels are registered after the insert.
     */
    public static int insertService(Context context, int serviceType, boolean serviceOwner, String serviceLabel, String serviceTitle, String serviceCost, String serviceDescription, String serviceUrl, String serviceAuthor, String serviceStartVersionId, String serviceCurrVersionId, boolean serviceReplyToIsSet, String serviceReplyTo, boolean serviceReviewGroupIsSet, String serviceReviewGroup, String ownerCurrRating) {
        Uri insertUri;

        if (serviceLabel == null || serviceLabel.equals("") || serviceTitle == null || serviceTitle.equals("") || serviceCost == null || serviceCost.equals("") || serviceDescription == null || serviceDescription.equals("")) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("owner", serviceOwner ? 1 : 0);
        values.put("label", serviceLabel);
        values.put("title", serviceTitle);
        values.put("cost", serviceCost);
        values.put("description", serviceDescription);
        values.put("author", serviceAuthor);
        values.put("url", serviceUrl);

        values.put("start_version_id", serviceStartVersionId);
        values.put("curr_version_id", serviceCurrVersionId);
        values.put("is_active", 1);

        values.put("type", serviceType);

        values.put("reply_to_set", serviceReplyToIsSet ? 1 : 0);
        if (serviceReplyToIsSet) {
            values.put("reply_to", serviceReplyTo);
        } else {
            values.put("reply_to", (String) null);
        }

        values.put("review_group_set", serviceReviewGroupIsSet ? 1 : 0);
        if (serviceReviewGroupIsSet) {
            values.put("review_group", serviceReviewGroup);
        } else {
            values.put("review_group", (String) null);
        }

        values.put("vote_version_id", serviceStartVersionId);
        values.put("vote_details", "0,0,0");
        values.put("owner_curr_rating", ownerCurrRating);

        // Time string
        //
        String currentTimeStr = RippleUtil.formatTimestamp(System.currentTimeMillis());
        values.put("creation_time", currentTimeStr);
        values.put("last_update_time", currentTimeStr);
        values.put("last_activity_time", currentTimeStr);

        insertUri = context.getContentResolver().insert(CustomContentProvider.SERVICE_URI, values);
        int serviceId = (int) ContentUris.parseId(insertUri);

        registerKeys(serviceLabel);

        return serviceId;
    }

    /**
     * Either deletes a service row, when deleteFlag is true, or marks it inactive. It then removes
     * the service's published entry from the pubsub tree if the row was active before this call.
     * The row is read first because its reply_to and start_version_id form the remote path, and a
     * delete would erase them.
     */
    public static void deactivateService(Context context, Integer serviceId, boolean deleteFlag) {
        // Get details of service
        //
        String _serviceTitle = "";
        String _serviceTime = "";
        String _serviceTag = "";
        String _serviceCreator = "";
        // is_active starts at 1 and is replaced by the stored value when the row is found.
        int is_active = 1;
        if (serviceId > 0) {
            String[] projection = { "start_version_id", "curr_version_id", "is_active", "type", "owner", "author", "label", "url", "title", "cost", "description", "reply_to_set", "reply_to", "review_group_set", "review_group", "vote_version_id", "vote_details", "owner_curr_rating", "creation_time", "last_update_time", "last_activity_time"};
            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                _serviceTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                _serviceTime = cursor.getString(cursor.getColumnIndexOrThrow("creation_time"));
                _serviceTag = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                _serviceCreator = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
                is_active = cursor.getInt(cursor.getColumnIndexOrThrow("is_active"));

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // Delete and deactivate are exclusive. The deactivation swallows provider errors; the
        // delete does not.
        if (serviceId > 0 && deleteFlag) {
            Uri deleteUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
            context.getContentResolver().delete(deleteUri, null, null);
        } else if (serviceId > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("is_active", 0);
                Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
                context.getContentResolver().update(updateUri, values, null, null);
                values.clear();
            } catch (Exception e) {
            }
        }

        // The test uses the value read before the change, so a service that was already inactive
        // is not removed again. Example: stored is_active 1 removes
        // posts/service/<reply_to>/services/<start_version_id>; stored 0 skips the removal.
        if (serviceId > 0 && is_active == 1) {
            // The remote entry is removed only once PubSubHelper is initialized. Otherwise only
            // the local change takes effect, and this method does not retry.
            if (PubSubHelper.initialized) {
                PubSubHelper.rootRef.child("posts").
                        child("service").child(_serviceCreator).
                        child("services").child(_serviceTag).removeValue();
            }
        }
    }

    /**
     * Removes a post's share rows and its published remote keys, and deletes the post row itself
     * only when delete is true. With delete false, as deleteLabelPosts calls it, the post stays on
     * the device but is no longer published, because isPublished finds no share rows.
     */
    public static void deletePost(Context context, Integer postId, boolean delete) {
        // Get details of post
        //
        String _postTitle = "";
        String _postTime = "";
        if (postId > 0) {
            String[] projection = {"title", "creation_time"};
            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                _postTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                _postTime = cursor.getString(cursor.getColumnIndexOrThrow("creation_time"));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // Get all keys of post
        //
        ArrayList<String> keys = new ArrayList<>();
        // Keys must be collected before the share rows are deleted below. Only rows of type 1 or 3
        // are collected, so pending rows of type 2 or 4 are removed locally with no remote
        // removal.
        keys.clear();
        if (postId > 0) {
            String[] projection = {"key_path"};
            String where = "object_id = ? AND ( type = ? OR type = ? )";
            String selectionArgs[] = {Integer.toString(postId), Integer.toString(1), Integer.toString(3)};

            Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int num = cursor.getCount();
                cursor.moveToFirst();

                for (int index = 0; index < num; index++) {
                    String _key_path = cursor.getString(cursor.getColumnIndexOrThrow("key_path"));
                    keys.add(_key_path);
                    cursor.moveToNext();
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // For given postId, delete all share rows
        //
        if (postId > 0) {
            // Every share row for the object is deleted, whatever its type.
            String where = "object_id = ?";
            String selectionArgs[] = {Integer.toString(postId)};
            context.getContentResolver().delete(CustomContentProvider.SHARE_URI, where, selectionArgs);
        }

        // For given postId, delete the post row
        //
        if (postId > 0 && delete) {
            Uri deleteUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
            context.getContentResolver().delete(deleteUri, null, null);
        }

        // delete keys from pubsub server
        //
        if (postId > 0) {
            // Remote removal comes last, after the local rows are gone. When PubSubHelper is not
            // initialized, each key is skipped and the remote copies remain.
            for (String key : keys) {
                if (!PubSubHelper.initialized) {
                    continue;
                }
                // Each key path splits into four parts. For keySpace "public" the removed path is
                // posts/base/channelName/keyId. Any other keySpace is used as a group id, giving
                // posts/group/<keySpace>/base/channelName/keyId. Example: "g7:b:c:k" removes
                // posts/group/g7/b/c/k.
                String[] components = key.split(":");
                String keySpace = components[0];
                String base = components[1];
                String channelName = components[2];
                String keyId = components[3];
                (keySpace.equals("public") ?
                        PubSubHelper.rootRef.child("posts") : PubSubHelper.rootRef.child("posts").child("group").child(keySpace))
                        .child(base).child(channelName).child(keyId).removeValue();
            }
        }
    }

    /**
     * Reads one service row and builds the Post shown for it. Returns null when the id is 0 or
     * below or the row is missing. The action buttons depend on ownership and on the active state.
     */
    public static Post buildServiceView(Context context, Integer serviceId) {
        // Get details of post
        //
        Post post = null;
        if (serviceId > 0) {
            String[] projection = { "start_version_id", "curr_version_id", "is_active", "type", "owner", "author", "label", "url", "title", "cost", "description", "reply_to_set", "reply_to", "review_group_set", "review_group", "vote_version_id", "vote_details", "owner_curr_rating", "creation_time", "last_update_time", "last_activity_time"};

            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);

            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String _service_start_ver_id = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                String _service_curr_ver_id = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                int _service_is_active = cursor.getInt(cursor.getColumnIndexOrThrow("is_active"));
                int _service_type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                int _service_is_owner = cursor.getInt(cursor.getColumnIndexOrThrow("owner"));
                String _service_author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                String _service_label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                String _service_url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                String _service_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String _service_cost = cursor.getString(cursor.getColumnIndexOrThrow("cost"));
                String _service_desc = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                int _service_reply_to_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("reply_to_set"));
                String _service_reply_to = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
                int _service_review_group_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("review_group_set"));
                String _service_review_group = cursor.getString(cursor.getColumnIndexOrThrow("review_group"));
                String _ver_id = cursor.getString(cursor.getColumnIndexOrThrow("vote_version_id"));
                String _votes = cursor.getString(cursor.getColumnIndexOrThrow("vote_details"));
                String _owner_curr_rating = cursor.getString(cursor.getColumnIndexOrThrow("owner_curr_rating"));
                cursor.close();

                // Parse vote data
                //
                String dateStr = "";
                // parseVotes turns the stored vote_details counts into the display string passed
                // to Post. dateStr stays empty for services.
                String votesStr = AppPreferences.parseVotes(_votes);

                // Set button labels
                //
                String leftBtnLabel = null;
                String rightBtnLabel = null;
                // The owner of an active service gets EDIT and CANCEL; the owner of an inactive
                // one gets ENABLE and DELETE. Other users get REPLY only when a reply-to is set
                // and non-empty, and REVIEW only when a review group is set and non-empty. A null
                // label means no button.
                if (_service_is_owner == 1) {
                    if (_service_is_active == 1) {
                        leftBtnLabel = "EDIT";
                        rightBtnLabel = "CANCEL";
                    } else {
                        leftBtnLabel = "ENABLE";
                        rightBtnLabel = "DELETE";
                    }
                } else {
                    if (_service_reply_to_is_set == 1 && !_service_reply_to.equalsIgnoreCase("")) {
                        leftBtnLabel = "REPLY";
                    }
                    if (_service_review_group_is_set == 1 && !_service_review_group.equalsIgnoreCase("")) {
                        rightBtnLabel = "REVIEW";
                    }
                }

                // The arguments are positional, so the order of cost, description, reply-to,
                // button labels and version ids must match the Post constructor.
                post = new Post(
                        serviceId,
                        _service_type,
                        _service_is_owner == 1 ? true : false,
                        _service_url,
                        _service_author,
                        _service_label,
                        _service_title,
                        _service_cost,
                        _service_desc,
                        dateStr,
                        _service_reply_to,
                        _service_review_group,
                        leftBtnLabel,
                        rightBtnLabel,
                        _service_curr_ver_id,
                        _service_start_ver_id,
                        votesStr,
                        _owner_curr_rating
                );

            } else if (cursor != null) {
                cursor.close();
            }
        }

        return post;
    }

    /**
     * Reads one post row and turns it into a Note with display strings: a rounded distance, a
     * rating label, vote text, a status line and button labels. Returns null when postId is 0 or
     * below or the row is missing. lastFixedLocation may be null, in which case the note gets no
     * location and no distance.
     */
    public static Note buildNoteView(Context context, Integer postId, Location lastFixedLocation) {
        // Get details of post
        //
        Location postLocation = null;
        String postDistanceStr = null;
        Note postNote = null;

        if (postId > 0) {
            String[] projection = { "owner", "author", "label", "url", "title", "content", "color", "priority", "type", "note_type", "share_location_set", "share_latitude", "share_longitude", "share_location_type", "share_time_set", "share_time", "ttl_set", "ttl_time", "reply_to_set", "reply_to", "reply_group_set", "reply_group", "call_back_set", "call_back", "report_group_set", "report_group", "vote_version_id", "vote_details", "my_vote", "owner_curr_rating", "owner_dist_display_min", "post_range", "custom_label_set", "custom_label_unique_id", "custom_label_name", "custom_label_type", "custom_label_author_role", "custom_label_admins", "custom_label_rating", "link_post_ver_id", "is_seen", "start_version_id", "curr_version_id"};

            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);

            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int _post_type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                String _post_note_type = cursor.getString(cursor.getColumnIndexOrThrow("note_type"));
                int _post_is_owner = cursor.getInt(cursor.getColumnIndexOrThrow("owner"));
                String _post_author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                String _post_label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                String _post_url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                String _post_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String _post_content = cursor.getString(cursor.getColumnIndexOrThrow("content"));

                int _post_share_location_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_set"));
                double _post_share_latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_latitude"));
                double _post_share_longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_longitude"));
                int _post_share_location_type = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_type"));
                int _post_share_time_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_time_set"));
                String _post_share_time = cursor.getString(cursor.getColumnIndexOrThrow("share_time"));
                int _post_ttl_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_set"));
                String _post_ttl_time = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                int _post_reply_to_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("reply_to_set"));
                String _post_reply_to = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
                int _post_reply_group_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("reply_group_set"));
                String _post_reply_group = cursor.getString(cursor.getColumnIndexOrThrow("reply_group"));
                int _post_callback_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("call_back_set"));
                String _post_callback = cursor.getString(cursor.getColumnIndexOrThrow("call_back"));
                int _post_report_group_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("report_group_set"));
                String _post_report_group = cursor.getString(cursor.getColumnIndexOrThrow("report_group"));

                String _post_start_ver_id = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                String _post_curr_ver_id = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                String _post_ver_id = cursor.getString(cursor.getColumnIndexOrThrow("vote_version_id"));
                String _post_votes = cursor.getString(cursor.getColumnIndexOrThrow("vote_details"));
                int _post_my_vote = cursor.getInt(cursor.getColumnIndexOrThrow("my_vote"));
                String _owner_curr_rating = cursor.getString(cursor.getColumnIndexOrThrow("owner_curr_rating"));
                int _post_owner_distance_display_min = cursor.getInt(cursor.getColumnIndexOrThrow("owner_dist_display_min"));
                int _post_range = cursor.getInt(cursor.getColumnIndexOrThrow("post_range"));

                int _custom_label_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("custom_label_set"));
                String _custom_label_unique_id = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_unique_id"));
                String _custom_label_name = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_name"));
                int _custom_label_type = cursor.getInt(cursor.getColumnIndexOrThrow("custom_label_type"));
                int _custom_label_author_role = cursor.getInt(cursor.getColumnIndexOrThrow("custom_label_author_role"));
                String _custom_label_admins = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_admins"));
                String _custom_label_rating = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_rating"));

                String _link_post_ver_id = cursor.getString(cursor.getColumnIndexOrThrow("link_post_ver_id"));
                int _is_seen = cursor.getInt(cursor.getColumnIndexOrThrow("is_seen"));

                cursor.close();

                // Check and format shared location
                //
                if (_post_share_location_is_set == 1 && lastFixedLocation != null) {
                    postLocation = new Location("");
                    postLocation.setLatitude(_post_share_latitude);
                    postLocation.setLongitude(_post_share_longitude);

                    // compute distance and round it up to the next 25 m step
                    //
                    int _post_distance = ((int) lastFixedLocation.distanceTo(postLocation) / 25 + 1) * 25;

                    // The owner sees "<100m" for any rounded value under 100, which means raw
                    // distances below 75 m (74 rounds to 75, 75 rounds to 100). Other users see
                    // "<N m" when the rounded value is below the owner's display minimum N.
                    if (_post_is_owner == 1 && _post_distance < 100) {
                        postDistanceStr = "<100m";
                    } else if (!(_post_is_owner == 1) && _post_distance < _post_owner_distance_display_min) {
                        postDistanceStr = "<" + Integer.toString(_post_owner_distance_display_min) + "m";
                    } else {
                        // From 1000 m up, distances are shown in km. Whole kilometres and anything
                        // from 20000 m up have no decimals; the rest have one. Examples: 1525
                        // gives "~1.5km", 2000 gives "~2km", 24975 gives "~25km", and 150 gives
                        // "~150m". String.format uses the default locale, so the decimal mark may
                        // be a comma.
                        if (_post_distance >= 1000) {
                            double distance = _post_distance * 1.0 / 1000.0;
                            if ((_post_distance % 1000 == 0) || _post_distance >= 20000) {
                                postDistanceStr = "~" + String.format("%.0f", distance) + "km";
                            } else {
                                postDistanceStr = "~" + String.format("%.1f", distance) + "km";
                            }
                        } else {
                            postDistanceStr = "~" + Integer.toString(_post_distance) + "m";
                        }
                    }
                }

                // Format rating
                //
                String _post_rating_label = RatingUpdater.getRatingLabel(_owner_curr_rating);

                // Parse vote data
                //
                String _post_votes_str = AppPreferences.parseVotes(_post_votes);

                // Get custom label name
                //
                String _custom_label = "";
                // Only notes with a custom label get a label string; otherwise it stays "", and
                // the Note receives custom label type -1.
                if(_custom_label_is_set == 1){
                    _custom_label = LabelHelper.getRatingOrNew(_custom_label_rating);
                }

                // Set button labels
                //
                String leftBtnLabel = null;
                String rightBtnLabel = null;
                String statusStr = null;
                // The owner's status depends on isPublished plus an unexpired ttl. A note that is
                // sharing shows the remaining time with EDIT and CANCEL. Any other owned note
                // shows "Not Sharing.", plus how long ago share_time was when one is stored, with
                // RE-POST and DELETE.
                if (_post_is_owner == 1) {
                    // && stops at the first false test, so ttl_time is parsed only after the
                    // share-row lookup and the share-time flag pass. An empty ttl_time counts as
                    // not sharing.
                    if (isPublished(context, postId) && _post_share_time_is_set == 1 && !_post_ttl_time.equalsIgnoreCase("") && RippleUtil.parseTimestamp(_post_ttl_time) > System.currentTimeMillis()) {
                        statusStr = "Sharing for " + RippleUtil.formatDuration(System.currentTimeMillis(), RippleUtil.parseTimestamp(_post_ttl_time), 100, 12, true);
                        leftBtnLabel = "EDIT";
                        rightBtnLabel = "CANCEL";
                    } else {
                        statusStr = "Not Sharing.";
                        if (_post_share_time != null && !_post_share_time.isEmpty()) {
                            long notSharingTime = RippleUtil.parseTimestamp(_post_share_time);
                            statusStr += " Posted " + RippleUtil.formatDuration(notSharingTime, System.currentTimeMillis(), 1, 12, true) + "ago";
                        }
                        leftBtnLabel = "RE-POST";
                        rightBtnLabel = "DELETE";
                    }
                } else {
                    // A note from another user gets a status and buttons only when isPending finds
                    // a share row of type 2 or 4. Otherwise statusStr and both labels stay null.
                    String postCreatorAndDate = null;
                    if (isPending(context, postId)) {
                        if (_post_author != null && !_post_author.isEmpty()) {
                            postCreatorAndDate = _post_author;
                        }

                        if (_post_share_time_is_set == 1) {
                            postCreatorAndDate += " - " + RippleUtil.formatDuration(RippleUtil.parseTimestamp(_post_share_time), System.currentTimeMillis(), 1, 1, true) + "ago";
                        }
                        // REPLY needs a reply-to that is set and non-empty; REPLY-ALL needs a
                        // reply group that is set and non-empty.
                        if (_post_reply_to_is_set == 1 && !_post_reply_to.equalsIgnoreCase("")) {
                            leftBtnLabel = "REPLY";
                        }
                        if (_post_reply_group_is_set == 1 && !_post_reply_group.equalsIgnoreCase("")) {
                            rightBtnLabel = "REPLY-ALL";
                        }
                        statusStr = postCreatorAndDate;
                    }
                }

                // Assemble data
                //
                postNote = new Note(postId, _post_type, _post_note_type, _post_is_owner == 1 ? true : false, _post_url, statusStr, postDistanceStr, _post_share_location_type, _post_author, _post_label, _post_title, _post_content, _post_ttl_time, postLocation, _post_reply_to, _post_reply_group, _post_callback, leftBtnLabel, rightBtnLabel, _is_seen == 1 ? true : false, _post_curr_ver_id, _post_range, _post_votes_str, _post_rating_label, _custom_label_is_set == 1 ? _custom_label_type : -1, _custom_label_is_set == 1, _custom_label_author_role, _custom_label);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return postNote;
    }

    /**
     * Builds the list of notes to show now. Every post with an unexpired shared location and time,
     * taken from getActiveSharedPosts newest update first, is turned into a Note and kept if it
     * passes the ownership, expiry, tag, block, mute, range and type checks. Any exception ends
     * the scan and returns the notes collected so far.
     */
    public static ArrayList<Note> getPendingPosts(Context context) {
        // One time value is used for every expiry check, so all posts are judged against the same
        // instant.
        long currentTimeMillis = System.currentTimeMillis();

        ArrayList<Note> pendingPosts = new ArrayList<>();

        try {
            LinkedHashMap<Integer, ?> postIdTitleMap = getActiveSharedPosts(context);
            for (Map.Entry<Integer, ?> entry : postIdTitleMap.entrySet()) {
                Note postNote = PostStore.buildNoteView(context, entry.getKey(), LocationPrefs.lastFixedLocation);
                if (postNote == null) continue;
                String postTtlTimeStr = postNote.ttl;
                long postTtlTime = RippleUtil.parseTimestamp(postTtlTimeStr);
                String nt = postNote.noteType;
                int r = postNote.postRange;
                // Own notes must still be published (share row type 1 or 3) and unexpired. They
                // skip the tag, block and mute checks that apply to other users' notes.
                if (postNote.isOwner) {
                    if (isPublished(context, postNote.objectId) && currentTimeMillis <= postTtlTime) {
                        // For "local" notes the range is capped by the user's neighbourhood range:
                        // postRange 500 with neighbourhood 300 gives 300, while postRange 200
                        // stays 200. Other note types use postRange unchanged.
                        if(nt != null && nt.equalsIgnoreCase("local")) {
                            r = postNote.postRange;
                            int neighbourhoodRange = LocationPrefs.getNeighbourhoodMessagesRange(context);
                            r = neighbourhoodRange>=r?r:neighbourhoodRange;
                        }
                        // postNote.location is null when buildNoteView had no fix or the note
                        // shares no location; how a null is treated is up to
                        // LocationPrefs.isWithinRange.
                        boolean isInRange = LocationPrefs.isWithinRange(LocationPrefs.lastFixedLocation, postNote.location, r, true);
                        if (isInRange && LocationPrefs.isTypeAllowed(postNote.postType)) {
                            pendingPosts.add(postNote);
                        }
                    }
                } else {
                    // Notes from others need a non-empty ttl that has not passed. A current time
                    // equal to the ttl still counts as valid.
                    boolean isValid = postTtlTimeStr != null && !postTtlTimeStr.isEmpty() && currentTimeMillis <= postTtlTime;
                    if (isValid) {
                        // A note qualifies when one of its labels matches the user's tag filter or
                        // the user follows its reply-to person, and that person is not blocked.
                        boolean hasTag = TagFilter.hasMatchingTag(context, postNote.labels) || PersonBlockStore.isFollowing(context, postNote.replyTo);
                        if (hasTag && !PersonBlockStore.isBlocked(context, postNote.replyTo)) {
                            // skip posts of muted persons; unknown persons are recorded as not muted
                            String replyTo = postNote.replyTo;
                            // The shared block lists are loaded here on first need, before the map
                            // is read, so this works even if nothing loaded them earlier.
                            if (!PersonBlockStore.loaded || PersonBlockStore.blockedByMap == null) {
                                PersonBlockStore.loadLists(context);
                            }
                            boolean isMuted;
                            // Lookups write into the shared blockedByMap, so each new reply-to
                            // value is recorded there as not muted.
                            if (!PersonBlockStore.blockedByMap.containsKey(replyTo)) {
                                PersonBlockStore.blockedByMap.put(replyTo, Boolean.FALSE);
                                isMuted = false;
                            } else {
                                // get returns a Boolean, and booleanValue needs the stored entry
                                // to be non-null.
                                isMuted = PersonBlockStore.blockedByMap.get(replyTo).booleanValue();
                            }
                            if (!isMuted) {
                                if(nt != null && nt.equalsIgnoreCase("local")) {
                                    r = postNote.postRange;
                                    int neighbourhoodRange = LocationPrefs.getNeighbourhoodMessagesRange(context);
                                    r = neighbourhoodRange>=r?r:neighbourhoodRange;
                                }
                                boolean isInRange = LocationPrefs.isWithinRange(LocationPrefs.lastFixedLocation, postNote.location, r, true);
                                if (isInRange && LocationPrefs.isTypeAllowed(postNote.postType)) {
                                    pendingPosts.add(postNote);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // The list keeps the newest-update-first order of getActiveSharedPosts.
        return pendingPosts;
    }

    /**
     * Maps row id to title for every post the user owns, newest update first. The LinkedHashMap
     * keeps that order for callers that iterate it. Returns an empty map when there are none.
     */
    public static LinkedHashMap<Integer, String> getOwnedPostTitles(Context context) {
        LinkedHashMap<Integer, String> sharedPostTitleMap = new LinkedHashMap<>();

        String[] projection = { "title", "_id" };
        String selection = "owner = ?";
        String[] selectionArgs = { Integer.toString(1) };
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, "last_update_time DESC");
        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String post_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Integer post_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                sharedPostTitleMap.put(post_id, post_title);
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return sharedPostTitleMap;
    }

    /**
     * Works like getOwnedPostTitles but keeps only owned posts that are shared right now:
     * published according to isPublished, with share time and share location set and a ttl later
     * than now. Each row triggers its own share-table query through isPublished.
     */
    public static LinkedHashMap<Integer, String> getSharedPostTitles(Context context) {
        LinkedHashMap<Integer, String> sharedPostTitleMap = new LinkedHashMap<>();

        String[] projection = { "title", "share_location_set", "share_latitude", "share_longitude", "share_time_set", "share_time", "ttl_set", "ttl_time", "_id" };
        String selection = "owner = ?";
        String[] selectionArgs = { Integer.toString(1) };
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, "last_update_time DESC");
        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String post_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Integer post_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int share_location_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_set"));
                double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_longitude"));
                int share_time_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_time_set"));
                String share_time = cursor.getString(cursor.getColumnIndexOrThrow("share_time"));
                int ttl_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_set"));
                String ttl_time = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                if (isPublished(context, post_id)) {
                    // ttl_time must be non-null here. An empty string fails the check, and a ttl
                    // equal to now counts as expired, whereas getPendingPosts still accepts it.
                    if (share_time_is_set == 1 && share_location_is_set == 1 && !ttl_time.equalsIgnoreCase("") && RippleUtil.parseTimestamp(ttl_time) > System.currentTimeMillis()) {
                        sharedPostTitleMap.put(post_id, post_title);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return sharedPostTitleMap;
    }

    /**
     * Returns id to title for every post, owned or not, whose share time and share location are
     * set and whose ttl lies in the future, newest update first. No share-row check is made here;
     * getPendingPosts applies further checks to each entry.
     */
    public static LinkedHashMap<Integer, String> getActiveSharedPosts(Context context) {
        LinkedHashMap<Integer, String> sharedPostTitleMap = new LinkedHashMap<>();

        String[] projection = {"title", "label", "owner", "share_location_set", "share_latitude", "share_longitude", "share_time_set", "share_time", "ttl_set", "ttl_time", "_id"};
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, "last_update_time DESC");
        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                int postOwner = cursor.getInt(cursor.getColumnIndexOrThrow("owner"));
                String postTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String postLabel = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                Integer postId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int shareLocationSet = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_set"));
                double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_longitude"));
                int shareTimeSet = cursor.getInt(cursor.getColumnIndexOrThrow("share_time_set"));
                String shareTime = cursor.getString(cursor.getColumnIndexOrThrow("share_time"));
                int ttlSet = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_set"));
                String ttlTime = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                if (shareTimeSet == 1 && shareLocationSet == 1 && !ttlTime.equalsIgnoreCase("") && RippleUtil.parseTimestamp(ttlTime) > System.currentTimeMillis()) {
                    sharedPostTitleMap.put(postId, postTitle);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return sharedPostTitleMap;
    }

    /**
     * Returns the _id of the newest share row with this key path (highest _id first), or -1 when
     * none exists. Both upsert methods use it to choose between update and insert.
     */
    public static int findIdByKeyPath(Context context, String keyPath) {
        String[] projection = { "_id" };
        int id = -1;

        String selection = null;
        selection = "key_path = ?";
        String[] args = { keyPath };

        String sortOrder = "_id DESC";
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, selection, args, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Performs the same lookup but returns the object_id of that newest share row, which maps a
     * remote key back to the local post. Returns -1 when there is no row.
     */
    public static int findObjectIdByKeyPath(Context context, String keyPath) {
        String[] projection = {"object_id"};
        int id = -1;

        String selection = null;
        selection = "key_path = ?";
        String[] args = {keyPath};

        String sortOrder = "_id DESC";
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, selection, args, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndexOrThrow("object_id"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Records a key path for a post with type 2, or type 4 when deleted, by updating the newest
     * row for that path or inserting a new one, and returns the share row id. Types 2 and 4 are
     * the ones isPending counts. Unlike upsertKeyPathIfObject, it writes even for postId 0 or
     * below.
     */
    public static int upsertKeyPath(Context context, String keyPath, String verUniqueId, int postId, boolean deleted) {
        Uri uri;
        int id = findIdByKeyPath(context, keyPath);
        ContentValues values = new ContentValues();
        values.put("object_id", postId);
        values.put("key_path", keyPath);
        values.put("ver_unique_id", verUniqueId);
        values.put("type", deleted ? 4 : 2);

        // Existing ids are above 0, so -1 from findIdByKeyPath leads to the insert branch.
        // Example: the first call for "public:b:c:k" inserts a row and returns its id; a second
        // call with another version id updates that same row.
        if (id > 0) {
            uri = ContentUris.withAppendedId(CustomContentProvider.SHARE_URI, id);
            context.getContentResolver().update(uri, values, null, null);
        } else {
            uri = context.getContentResolver().insert(CustomContentProvider.SHARE_URI, values);
            id = (int) ContentUris.parseId(uri);
        }

        return id;
    }

    /**
     * Performs the same upsert with type 1, or type 3 when deleted, which are the types
     * isPublished and getPublishedKeyPath treat as published. Does nothing and returns -1 unless
     * postId > 0.
     */
    public static int upsertKeyPathIfObject(Context context, String keyPath, String verUniqueId, int postId, boolean deleted) {
        Uri uri;
        if (postId > 0) {
            int id = findIdByKeyPath(context, keyPath);
            ContentValues values = new ContentValues();
            values.put("object_id", postId);
            values.put("key_path", keyPath);
            values.put("ver_unique_id", verUniqueId);
            // Both upserts match on the key path alone, so calling one after the other for the
            // same path switches that row's type between the published and pending sets instead of
            // adding a second row.
            values.put("type", deleted ? 3 : 1);

            if (id > 0) {
                uri = ContentUris.withAppendedId(CustomContentProvider.SHARE_URI, id);
                context.getContentResolver().update(uri, values, null, null);
            } else {
                uri = context.getContentResolver().insert(CustomContentProvider.SHARE_URI, values);
                id = (int) ContentUris.parseId(uri);
            }
            return id;
        }
        return -1;
    }

    /**
     * Inserts a group row and returns its new id, or -1 when uniqueId, name or currRating is
     * empty. assistMessage and safeMessage must be non-null, because their emptiness sets the
     * flags. No existing row with the same unique id is looked up first.
     */
    public static int insertGroup(Context context, String uniqueId, String name, int type, String admins, String members, String moderators, String moderatorName, String currRating, int ttlHours, String assistMessage, String safeMessage, String sendMessageRoles, int userRole) {
        if (uniqueId != null && !uniqueId.isEmpty() && name != null && !name.isEmpty() && currRating != null && !currRating.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("unique_id", uniqueId);
            values.put("name", name);
            values.put("type", type);
            values.put("admins", admins);
            values.put("members", members);
            values.put("moderators", moderators);
            values.put("moderator_name", moderatorName);
            values.put("curr_rating", currRating);
            values.put("ttl_hours", ttlHours);
            values.put("assist_is_set", (!assistMessage.isEmpty()) ? 1 : 0);
            values.put("assist_message", assistMessage);
            values.put("safe_is_set", (!safeMessage.isEmpty()) ? 1 : 0);
            values.put("safe_message", safeMessage);
            values.put("send_message_roles", sendMessageRoles);
            values.put("user_role", userRole);

            // parseId of the returned URI gives the new row id that updateGroup and deleteGroup
            // address.
            Uri uri = context.getContentResolver().insert(CustomContentProvider.CUSTOM_LABEL_URI, values);
            return (int) ContentUris.parseId(uri);
        }
        return -1;
    }

    /**
     * Returns true when any share row for the key path has exactly this ver_unique_id, and false
     * when there are no rows or no match. The scan stops at the first match.
     */
    public static boolean hasVersion(Context context, String keyPath, String keyVerUniqueId) {
        String[] projection = { "object_id", "key_path", "type", "ver_unique_id" };
        boolean verValid = false;

        String selection = null;
        selection = "key_path = ?";
        String[] args = { keyPath };
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, selection, args, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String _ver_unique_id = cursor.getString(cursor.getColumnIndexOrThrow("ver_unique_id"));
                int _type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                // compareTo returns 0 only for identical strings, so the comparison is exact and
                // case-sensitive.
                if (_ver_unique_id.compareTo(keyVerUniqueId) == 0) {
                    verValid = true;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return verValid;
    }

    /**
     * Returns true only when the key path has at least one share row and none of those rows
     * carries keyVerUniqueId. Example: stored versions "v1" and "v2" with argument "v3" give true,
     * argument "v1" gives false, and no rows give false. otherExists becomes true when a row
     * matches the given version.
     */
    public static boolean hasOtherVersion(Context context, String keyPath, String keyVerUniqueId) {
        String[] projection = { "object_id", "key_path", "type", "ver_unique_id" };
        boolean exists = false;
        boolean otherExists = false;

        String selection = null;
        selection = "key_path = ?";
        String[] args = { keyPath };
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, selection, args, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            exists = true;
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String _ver_unique_id = cursor.getString(cursor.getColumnIndexOrThrow("ver_unique_id"));
                int _type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                if (_ver_unique_id.compareTo(keyVerUniqueId) == 0) {
                    otherExists = true;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return (exists && !otherExists) ? true : false;
    }

    /**
     * The result depends only on whether at least one share row of type 2 or 4 exists for the
     * post. Ids of 0 or below return false without a query.
     */
    public static boolean isPending(Context context, Integer postId) {
        // a post is pending when it has a share row of type 2 or 4
        //
        boolean isPending = false;
        if (postId > 0) {
            String[] projection = {"type"};
            String where = "object_id = ? AND ( type = ? OR type = ? )";
            String selectionArgs[] = {Integer.toString(postId), Integer.toString(2), Integer.toString(4)};

            Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    cursor.moveToFirst();

                    int _type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

                    isPending = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return isPending;
    }

    /**
     * Types 1 and 3 are written by upsertKeyPathIfObject. A row marked deleted (type 3) still
     * counts as published here, and deletePost also collects it for remote removal.
     */
    public static boolean isPublished(Context context, Integer postId) {
        // a post is published when it has a share row of type 1 or 3
        //
        boolean isPublished = false;
        if (postId > 0) {
            String[] projection = {"type"};
            String where = "object_id = ? AND ( type = ? OR type = ? )";
            String selectionArgs[] = {Integer.toString(postId), Integer.toString(1), Integer.toString(3)};
            Cursor cursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    cursor.moveToFirst();

                    int _type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

                    isPublished = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return isPublished;
    }

    /**
     * Returns the _id of an owned post with exactly this title and label, or -1. When several rows
     * match, the provider's default order decides which one is returned, since no sort order is
     * given.
     */
    public static int findOwnPostId(Context context, String postTitle, String postLabel) {
        int serverVersionId = -1;

        String[] projection = { "_id", "start_version_id", "curr_version_id" };
        String selection = "title = ? AND label = ? AND owner = ?";
        String[] selectionArgs = { postTitle, postLabel, Integer.toString(1) };

        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            String _startVersionId = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
            String _currVersionId = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));

            serverVersionId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return serverVersionId;
    }

    /**
     * Returns the most recently updated post with the given start version id, whoever owns it, or
     * -1 when none exists.
     */
    public static int findPostIdByVersion(Context context, String startVersionId) {
        int postId = -1;

        String[] projection = { "_id" };
        String selection = "start_version_id = ?";
        String[] selectionArgs = { startVersionId };

        String sortOrder = "last_update_time DESC";
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            postId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return postId;
    }

    /**
     * Returns true once the query finds any row with this start version id and is_seen 1. The loop
     * walks all rows, but the result depends only on at least one row existing.
     */
    public static boolean hasSeenPosts(Context context, String startVersionId) {
        boolean hasActivePosts = false;

        String[] projection = {"title", "label", "owner", "share_location_set", "share_latitude", "share_longitude", "share_time_set", "share_time", "ttl_set", "ttl_time", "is_seen", "_id"};
        String sortOrder;
        String selection = "start_version_id = ? AND is_seen = ?";
        String[] selectionArgs = {startVersionId, Integer.toString(1)};
        sortOrder = "last_update_time DESC";

        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String post_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String post_label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                int post_owner = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int share_location_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_set"));
                double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_longitude"));
                int share_time_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_time_set"));
                String share_time = cursor.getString(cursor.getColumnIndexOrThrow("share_time"));
                int ttl_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_set"));
                String ttl_time = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                cursor.moveToNext();
                hasActivePosts = true;
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return hasActivePosts;
    }

    /**
     * Returns true only when every listed field of the record is non-empty or non-zero. Under
     * loadPostData's column mapping, this requires the version ids, author, label, title and
     * content to be present, share location to be set, reply-to and reply group to be set and
     * non-empty, and both the owner display minimum and the range to be non-zero. Example: a post
     * with post_range 0 is incomplete.
     */
    public static boolean isPostComplete(RippleUtil.FullRecord fullRec) {
        boolean isComplete;
        isComplete = (fullRec.primaryTitle != null && !fullRec.primaryTitle.isEmpty()) ? true : false;
        // Each later line either keeps isComplete or forces it to false, so one missing field
        // makes the result false whatever its position in the chain.
        isComplete = (fullRec.secondaryTitle != null && !fullRec.secondaryTitle.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.message != null && !fullRec.message.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.header != null && !fullRec.header.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.subheader != null && !fullRec.subheader.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.tagline != null && !fullRec.tagline.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.hasCoords != 0) ? isComplete : false;
        isComplete = (fullRec.hasPayload != 0) ? isComplete : false;
        isComplete = (fullRec.payload != null && !fullRec.payload.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.hasPreview != 0) ? isComplete : false;
        isComplete = (fullRec.preview != null && !fullRec.preview.isEmpty()) ? isComplete : false;
        isComplete = (fullRec.minCount != 0) ? isComplete : false;
        isComplete = (fullRec.maxCount != 0) ? isComplete : false;
        return isComplete;
    }

    /**
     * Applies the same pattern to a ShortRecord. Under loadServiceData's mapping, it requires the
     * version ids, author, label, title, cost and description to be non-empty, and both reply-to
     * and review group to be set and non-empty. The url, held in body, is not checked.
     */
    public static boolean isServiceComplete(RippleUtil.ShortRecord shortRec) {
        boolean isComplete;
        isComplete = (shortRec.primaryTag != null && !shortRec.primaryTag.isEmpty()) ? true : false;
        isComplete = (shortRec.secondaryTag != null && !shortRec.secondaryTag.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.title != null && !shortRec.title.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.subject != null && !shortRec.subject.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.label != null && !shortRec.label.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.headline != null && !shortRec.headline.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.footer != null && !shortRec.footer.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.hasTarget != 0) ? isComplete : false;
        isComplete = (shortRec.target != null && !shortRec.target.isEmpty()) ? isComplete : false;
        isComplete = (shortRec.hasExtra != 0) ? isComplete : false;
        isComplete = (shortRec.extra != null && !shortRec.extra.isEmpty()) ? isComplete : false;
        return isComplete;
    }

    /**
     * Relies on Integer.parseInt, so only base-10 values within int range pass: "42" and "-7" give
     * true, while "4.2", "" and "2147483648" give false. null also gives false, because parseInt
     * throws NumberFormatException for it.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Accepts exactly eight comma-separated fields whose positions 1, 2, 3, 5, 6 and 7 parse as
     * ints; positions 0 and 4 may hold anything. Example: "x,1,2,3,y,4,5,6" passes. String.split
     * drops trailing empty strings, so "x,1,2,3,y,4,5," has seven fields and fails.
     */
    public static boolean isValidEntry(String entry) {
        if (entry != null && !entry.isEmpty()) {
            String[] fields = entry.split(",");
            if (fields.length != 8) {
                return false;
            }
            // every field except the first and the fifth must be an integer
            return isInteger(fields[1]) && isInteger(fields[2]) && isInteger(fields[3])
                    && isInteger(fields[5]) && isInteger(fields[6]) && isInteger(fields[7]);
        }
        return false;
    }

    /**
     * Loads the group row with this unique id into a CompactRecord, or returns null for an empty
     * id or when no row exists. Fields are filled as assigned below; for example, name goes into
     * secondaryTag, curr_rating into headline and ttl_hours into hasTarget. Only the first row
     * returned is used.
     */
    public static RippleUtil.CompactRecord loadGroup(Context context, String uniqueId) {
        RippleUtil.CompactRecord compRec = null;

        if (uniqueId != null && !uniqueId.isEmpty()) {
            String[] projection = { "_id", "name", "type", "admins", "members", "moderators", "moderator_name", "curr_rating", "ttl_hours", "user_role", "assist_message", "assist_is_set", "safe_message", "safe_is_set", "send_message_roles" };

            String selection = null;
            selection = "unique_id = ?";
            String[] args = { uniqueId };

            String sortOrder = null;
            Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection, selection, args, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();

                if (numRows > 0) {
                    compRec = new RippleUtil.CompactRecord();

                    compRec.primaryTag = uniqueId;
                    compRec.kind = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    compRec.secondaryTag = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    compRec.level = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    compRec.title = cursor.getString(cursor.getColumnIndexOrThrow("admins"));
                    compRec.subject = cursor.getString(cursor.getColumnIndexOrThrow("members"));
                    compRec.body = cursor.getString(cursor.getColumnIndexOrThrow("moderators"));
                    compRec.label = cursor.getString(cursor.getColumnIndexOrThrow("moderator_name"));
                    compRec.headline = cursor.getString(cursor.getColumnIndexOrThrow("curr_rating"));
                    compRec.hasTarget = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_hours"));
                    compRec.target = cursor.getInt(cursor.getColumnIndexOrThrow("user_role"));
                    compRec.extra = cursor.getString(cursor.getColumnIndexOrThrow("assist_message"));
                    cursor.getInt(cursor.getColumnIndexOrThrow("assist_is_set"));
                    compRec.footer = cursor.getString(cursor.getColumnIndexOrThrow("safe_message"));
                    cursor.getInt(cursor.getColumnIndexOrThrow("safe_is_set"));
                    compRec.note = cursor.getString(cursor.getColumnIndexOrThrow("send_message_roles"));

                }

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        return compRec;
    }

    /**
     * Returns the _id of the first group row with this unique id, which is the row id updateGroup
     * and deleteGroup expect. Returns -1 for an empty id or no match.
     */
    public static int findGroupId(Context context, String uniqueId) {
        int groupId = -1;

        if (uniqueId != null && !uniqueId.isEmpty()) {
            String[] projection = { "_id", "name" };
            String selection = null;
            selection = "unique_id = ?";
            String[] args = { uniqueId };

            String sortOrder = null;
            Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection, selection, args, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();

                if (numRows > 0) {
                    groupId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String tagName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return groupId;
    }

    /**
     * Returns the stored rating text in title and the user's own vote in value for a person, or
     * null when the id is empty or no row exists. Stats are not part of the result;
     * refreshPersonData and saveRating carry them into PersonDataUtils.
     */
    public static RippleUtil.TitledValue loadRating(Context context, String uniqueId) {
        RippleUtil.TitledValue ratingData = null;

        if (uniqueId != null && !uniqueId.isEmpty()) {
            String[] projection = {"_id", "rating", "my_vote", "stats", "last_update_time"};

            String selection = null;
            selection = "unique_id = ?";
            String[] args = {uniqueId};

            String sortOrder = null;
            Cursor cursor = context.getContentResolver().query(CustomContentProvider.PERSON_URI, projection, selection, args, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();

                if (numRows > 0) {
                    ratingData = new RippleUtil.TitledValue();

                    int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    ratingData.title = cursor.getString(cursor.getColumnIndexOrThrow("rating"));
                    ratingData.value = cursor.getInt(cursor.getColumnIndexOrThrow("my_vote"));
                    String stats = cursor.getString(cursor.getColumnIndexOrThrow("stats"));
                    String last_update_time = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
                }

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        return ratingData;
    }

    /**
     * Returns null for serviceId 0 or below. For a positive id it always returns a record with
     * type set to the id, even when no row is found; in that case no other field is filled in.
     */
    public static RippleUtil.ShortRecord loadServiceData(Context context, int serviceId) {
        RippleUtil.ShortRecord shortRec = new RippleUtil.ShortRecord();

        shortRec.type = serviceId;

        // For given serviceId, fetch the service row
        //
        if (serviceId > 0) {

            String[] projection = { "start_version_id", "curr_version_id", "is_active", "type", "owner", "author", "label", "url", "title", "cost", "description", "reply_to_set", "reply_to", "review_group_set", "review_group", "vote_version_id", "vote_details", "owner_curr_rating", "creation_time", "last_update_time", "last_activity_time" };
            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The columns go into the record as assigned here: start and current version ids
                // into primaryTag and secondaryTag, author into title, label into subject, url
                // into body, title into label, cost into headline and description into footer.
                // isServiceComplete checks this mapping.
                shortRec.primaryTag = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                shortRec.secondaryTag = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                cursor.getInt(cursor.getColumnIndexOrThrow("is_active"));
                cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                cursor.getInt(cursor.getColumnIndexOrThrow("owner"));
                shortRec.title = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                shortRec.subject = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                shortRec.body = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                shortRec.label = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                shortRec.headline = cursor.getString(cursor.getColumnIndexOrThrow("cost"));
                shortRec.footer = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                shortRec.hasTarget = cursor.getInt(cursor.getColumnIndexOrThrow("reply_to_set"));
                shortRec.target = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
                shortRec.hasExtra = cursor.getInt(cursor.getColumnIndexOrThrow("review_group_set"));
                shortRec.extra = cursor.getString(cursor.getColumnIndexOrThrow("review_group"));
                shortRec.note = cursor.getString(cursor.getColumnIndexOrThrow("vote_version_id"));
                shortRec.reference = cursor.getString(cursor.getColumnIndexOrThrow("vote_details"));
                shortRec.option = cursor.getString(cursor.getColumnIndexOrThrow("owner_curr_rating"));

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            return shortRec;
        }

        return null;
    }

    /**
     * Follows the same contract as loadServiceData for posts. Returns null for postId 0 or below.
     * Otherwise it returns a FullRecord with code set to the id and, when the row exists, each
     * column copied into the field assigned below.
     */
    public static RippleUtil.FullRecord loadPostData(Context context, int postId) {
        RippleUtil.FullRecord fullRec = new RippleUtil.FullRecord();

        fullRec.code = postId;

        // For given postId, fetch the post row.
        if (postId > 0) {
            String[] projection = { "start_version_id", "curr_version_id", "link_post_ver_id", "is_seen", "type", "owner", "author", "label", "url", "title", "content", "color", "priority", "note_type", "share_location_set", "share_latitude", "share_longitude", "share_location_type", "share_time_set", "share_time", "ttl_set", "ttl_time", "reply_to_set", "reply_to", "reply_group_set", "reply_group", "call_back_set", "call_back", "report_group_set", "report_group", "vote_version_id", "vote_details", "my_vote", "owner_curr_rating", "my_reply_details", "owner_dist_display_min", "post_range", "custom_label_set", "custom_label_unique_id", "custom_label_name", "custom_label_type", "custom_label_author_role", "custom_label_admins", "custom_label_rating", "creation_time", "last_update_time", "last_activity_time" };
            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Example of the mapping: start_version_id goes into primaryTitle, author into
                // message, label into header, title into subheader, content into tagline,
                // share_location_set into hasCoords, reply_to into payload and post_range into
                // maxCount. isPostComplete checks these fields.
                fullRec.primaryTitle = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                fullRec.secondaryTitle = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                fullRec.note = cursor.getString(cursor.getColumnIndexOrThrow("link_post_ver_id"));
                cursor.getInt(cursor.getColumnIndexOrThrow("is_seen"));
                fullRec.padding = cursor.getString(cursor.getColumnIndexOrThrow("note_type"));
                fullRec.mode = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                fullRec.spare = cursor.getInt(cursor.getColumnIndexOrThrow("owner"));
                fullRec.message = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                fullRec.header = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                fullRec.footer = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                fullRec.subheader = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                fullRec.tagline = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                fullRec.hasCoords = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_set"));
                fullRec.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_latitude"));
                fullRec.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_longitude"));
                fullRec.altitude = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_type"));
                fullRec.accuracy = cursor.getInt(cursor.getColumnIndexOrThrow("share_time_set"));
                fullRec.rawLabel = cursor.getString(cursor.getColumnIndexOrThrow("share_time"));
                cursor.getInt(cursor.getColumnIndexOrThrow("ttl_set"));
                fullRec.rawNote = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                fullRec.hasPayload = cursor.getInt(cursor.getColumnIndexOrThrow("reply_to_set"));
                fullRec.payload = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
                fullRec.hasPreview = cursor.getInt(cursor.getColumnIndexOrThrow("reply_group_set"));
                fullRec.preview = cursor.getString(cursor.getColumnIndexOrThrow("reply_group"));
                fullRec.hasExtraPayload = cursor.getInt(cursor.getColumnIndexOrThrow("call_back_set"));
                fullRec.extraPayload = cursor.getString(cursor.getColumnIndexOrThrow("call_back"));
                fullRec.extraCount = cursor.getInt(cursor.getColumnIndexOrThrow("report_group_set"));
                fullRec.extraLabel = cursor.getString(cursor.getColumnIndexOrThrow("report_group"));
                fullRec.extraValue = cursor.getString(cursor.getColumnIndexOrThrow("vote_version_id"));
                fullRec.iconName = cursor.getString(cursor.getColumnIndexOrThrow("vote_details"));
                fullRec.iconKind = cursor.getInt(cursor.getColumnIndexOrThrow("my_vote"));
                fullRec.markerText = cursor.getString(cursor.getColumnIndexOrThrow("owner_curr_rating"));
                fullRec.markerSubtext = cursor.getString(cursor.getColumnIndexOrThrow("my_reply_details"));
                fullRec.minCount = cursor.getInt(cursor.getColumnIndexOrThrow("owner_dist_display_min"));
                fullRec.maxCount = cursor.getInt(cursor.getColumnIndexOrThrow("post_range"));
                fullRec.hasLocation = cursor.getInt(cursor.getColumnIndexOrThrow("custom_label_set"));
                fullRec.locationName = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_unique_id"));
                fullRec.locationAddress = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_name"));
                fullRec.locationWidth = cursor.getInt(cursor.getColumnIndexOrThrow("custom_label_type"));
                fullRec.locationHeight = cursor.getInt(cursor.getColumnIndexOrThrow("custom_label_author_role"));
                fullRec.notesBefore = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_admins"));
                fullRec.notesAfter = cursor.getString(cursor.getColumnIndexOrThrow("custom_label_rating"));

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            return fullRec;
        }

        return null;
    }

    /**
     * Returns the post's current version id as stored. When either id is empty or the row is
     * missing, resetVersionIds gives both columns one fresh id. This call still returns the value
     * read before the reset, so the caller gets "" and a later call returns the new id.
     */
    public static String getPostVersionId(Context context, int postId) {
        // Get corresponding version id
        // If missing, a new version id is assigned to the post
        String _postStartVersionId = "";
        String _postCurrVersionId = "";
        if (postId > 0) {
            String[] projection = {"start_version_id", "curr_version_id"};
            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    cursor.moveToFirst();
                    _postStartVersionId = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                    _postCurrVersionId = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // An empty start id or an empty current id is enough to trigger the reset.
        if (_postStartVersionId.equalsIgnoreCase("") || _postCurrVersionId.equalsIgnoreCase("")) {
            resetVersionIds(context, postId);
        }
        return _postCurrVersionId;
    }

    /**
     * Does the same as getPostVersionId for services, with the reset done inline: both columns
     * receive one new PushIdGenerator id, provider errors are swallowed, and the value read before
     * the reset is returned.
     */
    public static String getServiceVersionId(Context context, int serviceId) {
        // Get corresponding version id
        String _serviceStartVersionId = "";
        String _serviceCurrVersionId = "";
        if (serviceId > 0) {
            String[] projection = {"start_version_id", "curr_version_id"};
            String selection = null;
            Uri queryUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    cursor.moveToFirst();
                    _serviceStartVersionId = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                    _serviceCurrVersionId = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // The serviceId > 0 test keeps the reset from running when no row could have been read.
        if ((_serviceStartVersionId.equalsIgnoreCase("") || _serviceCurrVersionId.equalsIgnoreCase("")) && serviceId > 0) {
            try {
                ContentValues values = new ContentValues();
                String version_id = PushIdGenerator.nextPushId();
                values.put("start_version_id", version_id);
                values.put("curr_version_id", version_id);
                Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.SERVICE_URI, serviceId);
                context.getContentResolver().update(updateUri, values, null, null);
                values.clear();
            } catch (Exception e) {
            }
        }
        return _serviceCurrVersionId;
    }

    /**
     * Saves the rating only for persons already present in PersonDataUtils, so ratings of unknown
     * persons are neither stored nor cached.
     */
    public static void updateRatingIfExists(Context context, String uniqueId, String rating, String stats) {
        if (PersonDataUtils.getPersonData(uniqueId)!=null) {
            saveRating(context,uniqueId,rating,stats);
        }
    }

    /**
     * Inserts or updates the person's row, then mirrors the rating into PersonDataUtils. The row
     * is written only when uniqueId and rating are non-empty and stats is non-null. An insert sets
     * my_vote to 0, while an update keeps the stored my_vote.
     */
    public static void saveRating(Context context, String uniqueId, String rating, String stats) {
        // Update unique rating entry
        // If missing, add new entry
        int ratingId = findPersonRowId(context, uniqueId);

        Uri updateUri;

        // findPersonRowId returns -1 for a missing row or an empty id, and this branch then
        // inserts.
        if (ratingId < 0) {
            if (uniqueId != null && !uniqueId.equals("") && rating != null && !rating.equals("") && stats != null) {
                // Add new entry
                ContentValues values = new ContentValues();
                values.put("unique_id", uniqueId);
                values.put("rating", rating);
                values.put("stats", stats);
                values.put("my_vote", 0);

                String currentTimeStr = RippleUtil.formatTimestamp(System.currentTimeMillis());
                values.put("last_update_time", currentTimeStr);

                updateUri = context.getContentResolver().insert(CustomContentProvider.PERSON_URI, values);
                int ratingRecId = (int) ContentUris.parseId(updateUri);
            }
        } else {
            if (uniqueId != null && !uniqueId.equals("") && rating != null && !rating.equals("") && stats != null) {
                // update old entry
                ContentValues values = new ContentValues();
                values.put("unique_id", uniqueId);
                values.put("rating", rating);
                values.put("stats", stats);

                String currentTimeStr = RippleUtil.formatTimestamp(System.currentTimeMillis());
                values.put("last_update_time", currentTimeStr);

                if (ratingId > 0) {
                    updateUri = ContentUris.withAppendedId(CustomContentProvider.PERSON_URI, ratingId);
                    context.getContentResolver().update(updateUri, values, null, null);
                }
            }
        }
        // The cache is updated even when no row was written. Example: rating "4" with stats "10,2"
        // caches "4,10,2"; a null or empty stats caches "4".
        if(stats != null && !stats.isEmpty()) {
            PersonDataUtils.addOrUpdatePersonData(uniqueId, rating + "," + stats);
        }else{
            PersonDataUtils.addOrUpdatePersonData(uniqueId, rating);
        }
    }

    /**
     * Returns the _id of the first person row with this unique id, or -1 for an empty id or no
     * row.
     */
    public static int findPersonRowId(Context context, String uniqueId) {
        int rowId = -1;

        if (uniqueId != null && !uniqueId.isEmpty()) {
            String[] projection = { "_id" };
            String selection = null;
            selection = "unique_id = ?";
            String[] args = { uniqueId };

            String sortOrder = null;
            Cursor cursor = context.getContentResolver().query(CustomContentProvider.PERSON_URI, projection, selection, args, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        return rowId;
    }

    /**
     * Builds a map from "uniqueId;name" to group type. A group is included when its user_role is
     * 1, 2 or 4, or when its key matches the user's tag filter. Example: unique id "g7", name
     * "Street", role 0 is included only if TagFilter matches "g7;Street". The key has the same
     * "id;name" shape that updatePost splits for custom labels.
     */
    public static Map<String, ?> getGroupTypes(Context context) {
        Map<String, Integer> typesMap = new HashMap<>();
        String[] projection = { "unique_id", "name", "type", "user_role" };
        String selection = null;

        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection, selection, null, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();
            for (int index = 0; index < numRows; index++) {
                String _unique_id = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
                String _name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                Integer _type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                Integer _user_role = cursor.getInt(cursor.getColumnIndexOrThrow("user_role"));
                // Roles 1, 2 and 4 are included without further checks; every other role depends
                // on the tag filter.
                if (_user_role == 1 || _user_role == 2 || _user_role == 4 || TagFilter.hasMatchingTag(context, _unique_id + ";" + _name)) {
                    typesMap.put(_unique_id + ";" + _name, _type);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return typesMap;
    }

    /**
     * Maps group row id to unique id for every group with the given user_role. The HashMap has no
     * defined iteration order.
     */
    public static Map<Integer, String> getGroupIdsByRole(Context context, int role) {
        HashMap<Integer, String> sharedPostTitleMap = new HashMap<>();
        String[] projection = { "unique_id", "_id" };
        String selection = null;
        selection = "user_role = ?";
        String[] args = { Integer.toString(role) };

        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection, selection, args, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();
            for (int index = 0; index < numRows; index++) {
                String _unique_id = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
                int _name = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                sharedPostTitleMap.put(_name, _unique_id);
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return sharedPostTitleMap;
    }

    /**
     * Service counterpart of getOwnedPostTitles: owned services, id to title, newest update first.
     */
    public static LinkedHashMap<Integer, ?> getOwnedServiceTitles(Context context) {

        LinkedHashMap<Integer, String> serviceTitleMap = new LinkedHashMap<>();

        String[] projection = {"title", "_id"};
        String selection = "owner = ?";
        String[] selectionArgs = {Integer.toString(1)};
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.SERVICE_URI, projection, selection, selectionArgs, "last_update_time DESC");

        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int index = 0; index < numRows; index++) {
                String service_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Integer service_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                serviceTitleMap.put(service_id, service_title);
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return serviceTitleMap;
    }

    /**
     * Splits the label text on commas, trims each part and stores it as a key in the shared
     * ChannelCache, creating the cache on first use. Example: "news, sports" registers "news" and
     * "sports", while "a,,b" also registers "". key_text must be non-null, and an empty string
     * registers nothing.
     */
    public static void registerKeys(String key_text) {
        if (!key_text.equals("")) {
            String[] key_array = key_text.split(",");
            for (String key : key_array) {
                if (ChannelCache.instance == null) {
                    ChannelCache.instance = new ChannelCache();
                }
                // Every key maps to "", so the cache serves as a set of known labels.
                ChannelCache.instance.cache.put(key.trim(), "");
            }
        }
    }

    /**
     * Stops sharing every owned post that carries the custom label whose unique id is keyText and
     * that is shared right now: published, with share time and location set and a ttl in the
     * future. deletePost is called with delete false, so the posts stay on the device while their
     * share rows and remote keys are removed.
     */
    public static void deleteLabelPosts(Context context, String keyText) {
        // Suspend sharing of own published posts that carry the given custom label
        //
        String[] projection = { "title", "custom_label_set", "custom_label_name", "custom_label_unique_id", "share_location_set", "share_latitude", "share_longitude", "share_time_set", "share_time", "ttl_set", "ttl_time", "_id" };
        String sortOrder = "last_update_time DESC";
        String selection = "owner = ? AND custom_label_set = ? AND custom_label_unique_id = ?";
        String[] args = { Integer.toString(1), Integer.toString(1), keyText };
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, args, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int numRows = cursor.getCount();
            cursor.moveToFirst();
            for (int index = 0; index < numRows; index++) {
                String postTitleStr = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Integer _post_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int share_location_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_location_set"));
                double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("share_longitude"));
                int share_time_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("share_time_set"));
                String share_time = cursor.getString(cursor.getColumnIndexOrThrow("share_time"));
                int ttl_is_set = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_set"));
                String ttl_time = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                if (isPublished(context, _post_id)) {
                    // Uses the same shared-right-now test as getSharedPostTitles, run once per
                    // row.
                    if (share_time_is_set == 1 && share_location_is_set == 1 && !ttl_time.equalsIgnoreCase("") && RippleUtil.parseTimestamp(ttl_time) > System.currentTimeMillis()) {
                        deletePost(context, _post_id, false);
                    }
                }

                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the key path of the post's first share row, whatever its type, or null when there is
     * none. The split throws when the stored path has fewer than four colon-separated parts.
     */
    public static String getKeyPath(Context context, int postId) {
        String keyPath = null;
        String[] projection1 = { "key_path", "type", "ver_unique_id" };
        String selection1 = "object_id = ?";
        String[] selectionArgs1 = { Integer.toString(postId) };
        String sortOrder1 = null;
        Cursor cursor1 = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection1, selection1, selectionArgs1, sortOrder1);

        if (cursor1 != null && cursor1.moveToFirst()) {
            int num1 = cursor1.getCount();
            cursor1.moveToFirst();

            if (num1 > 0) {
                keyPath = cursor1.getString(cursor1.getColumnIndexOrThrow("key_path"));
                int type = cursor1.getInt(cursor1.getColumnIndexOrThrow("type"));
                String[] keyComponentArray = keyPath.split(":");
                String keySpace = keyComponentArray[0];
                String base = keyComponentArray[1];
                String channelName = keyComponentArray[2];
                String keyId = keyComponentArray[3];
            }
            cursor1.close();
        } else if (cursor1 != null) {
            cursor1.close();
        }
        return keyPath;
    }

    /**
     * Works like getKeyPath but examines only the first share row returned: its key path is
     * returned when its type is 1 or 3, and null otherwise. publishNote uses the result to choose
     * between republishing under the existing key and a fresh publish.
     */
    public static String getPublishedKeyPath(Context context, int postId) {
        String keyPath = null;
        String[] projection1 = { "key_path", "type", "ver_unique_id" };
        String selection1 = "object_id = ?";
        String[] selectionArgs1 = { Integer.toString(postId) };

        String sortOrder1 = null;
        Cursor cursor1 = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection1, selection1, selectionArgs1, sortOrder1);

        if (cursor1 != null && cursor1.moveToFirst()) {
            int num1 = cursor1.getCount();
            cursor1.moveToFirst();

            if (num1 > 0) {
                keyPath = cursor1.getString(cursor1.getColumnIndexOrThrow("key_path"));
                int type = cursor1.getInt(cursor1.getColumnIndexOrThrow("type"));
                if (type == 1 || type == 3) {
                    String[] keyComponentArray = keyPath.split(":");
                    String keySpace = keyComponentArray[0];
                    String base = keyComponentArray[1];
                    String channelName = keyComponentArray[2];
                    String keyId = keyComponentArray[3];
                } else {
                    // The early return closes the cursor itself, because the close at the end of
                    // the block is skipped.
                    cursor1.close();
                    return null;
                }
            }
            cursor1.close();
        } else if (cursor1 != null) {
            cursor1.close();
        }
        return keyPath;
    }

    /**
     * Gives the post one new id from PushIdGenerator.nextPushId as both its start and its current
     * version id. Does nothing for ids of 0 or below and swallows provider errors.
     */
    public static void resetVersionIds(Context context, int postId) {
        if (postId > 0) {
            try {
                ContentValues values = new ContentValues();
                String version_id = PushIdGenerator.nextPushId();
                values.put("start_version_id", version_id);
                values.put("curr_version_id", version_id);
                Uri updateUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, postId);
                context.getContentResolver().update(updateUri, values, null, null);
                values.clear();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes the group row by id and changes nothing else. Posts keep their copied custom label
     * columns; deleteLabelPosts, called with the group's unique id, is what stops sharing them.
     */
    public static void deleteGroup(Context context, Integer groupId) {
        Uri deleteUri;

        // For given groupId, delete the group row
        //
        if (groupId > 0) {
            deleteUri = ContentUris.withAppendedId(CustomContentProvider.CUSTOM_LABEL_URI, groupId);
            context.getContentResolver().delete(deleteUri, null, null);
        }
    }
}
