/*
 * Background job that removes expired local posts and stale chat conversations. onRun first
 * collects every object row whose TTL flag is set, keeping its id and parsed expiry time. Rows
 * that are past their expiry and whose loaded record has a subheader are deleted through PostStore
 * and announced with a local TTL_DELETE_UPDATE_ACTION broadcast carrying the post's version id. It
 * then walks the chat conversations, checking for group channels whether a linked service or
 * object row still keeps them in use. Any conversation idle past two days (group) or seven days
 * (private) is deleted along with its messages and, for private chats, the person's stored data.
 */
package com.garranix.ripple.jobs;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.garranix.ripple.contentprovider.CustomContentProvider;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import app.cache.ContactCache;
import app.cache.RippleUtil;
import app.chat.SilentChatListener;
import app.data.store.PostStore;
import app.pubsub.PubSubHelper;
import app.ripple.profile.OwnerStatusStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer;
import org.ixnoto.android.core.conversations.ConversationsHandler;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.utils.PersonDataUtils;

public class CleanupJob extends Job
{
    public static final String TAG = CleanupJob.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    /**
     * Receivers listening for this action get, in the curr_version_id extra, the version id of
     * each post deleted by its TTL.
     */
    public static final String TTL_DELETE_UPDATE_ACTION = LOG_TAG + ".ttl_delete_update_notes";

    public CleanupJob(final String entryId)
    {
        super(createParams(entryId));
    }

    private static Params createParams(final String entryId)
    {
        // Grouping by entryId makes the queue run jobs with the same id one after another; the
        // same id is also the tag for cancelling them.
        Params params = new Params(94);

        params.groupBy(entryId);
        params.addTags(entryId);
        params.delayInMs(0L);

        return params;
    }

    @Override
    public void onAdded(){ }

    @Override
    public void onRun() throws Throwable
    {
        // Captured once, so every TTL comparison in the first phase uses the same instant even if
        // the job runs for a while.
        long currentDateTime = System.currentTimeMillis();
        String dtString;

        // first up, go through ttl records and remove any that have expired, emitting an intent for each so that the
        // post is updated at the ui level
        HashMap<Integer, Long> deletionCandidates = new HashMap<>();
        // TTL records
        Context context = getApplicationContext();
        String noteAction = PostStore.publishNoteAction;

        String[] projection = { "ttl_time", "_id" };
        String selection = "ttl_set = ?";
        String[] selectionArgs = { Integer.toString(1) };

        // Returns only rows flagged with ttl_set = 1, reading just their expiry string and row id.
        Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI, projection, selection, selectionArgs, null);

        try {
        // moveToFirst is false for an empty result, so no rows and a null cursor both leave
        // deletionCandidates empty.
        if (cursor != null && cursor.moveToFirst()) {
            int numRecords = cursor.getCount();
            Long delTime;
            Integer identity; // _ID value
            cursor.moveToFirst();
            for (int i = 0; i < numRecords; i++) {
                dtString = cursor.getString(cursor.getColumnIndexOrThrow("ttl_time"));
                delTime = RippleUtil.parseTimestamp(dtString);
                identity = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // Only non-negative parsed times become candidates; a row whose ttl_time parses
                // below zero is left out and never deleted here.
                if(delTime >= 0) {
                    deletionCandidates.put(identity, delTime);
                }
                cursor.moveToNext();
            }
        }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        Set mapEntries = deletionCandidates.entrySet();
        Iterator mapIterator = mapEntries.iterator();
        RippleUtil.FullRecord holder;

        while(mapIterator.hasNext()) {
            Map.Entry<Integer, Long> deet = (Map.Entry) mapIterator.next();
            // A candidate is due when now is at or past its expiry: with expiry 1,000 and now
            // 1,000 it qualifies, with expiry 1,001 it does not.
            if(currentDateTime >= deet.getValue()) {
                // time for deletion has elapsed, so consider this for deletion.
                Integer identity = deet.getKey();
                // A null result leaves the row in place, and no broadcast is sent for it.
                holder = PostStore.loadPostData(getApplicationContext(), identity);

                if(holder != null) {
                    if(holder.subheader == null || holder.subheader.isEmpty()) {
                        // without a determined record type, we don't want to delete here and now
                        continue;
                    }

                    // Read before deletePost so the broadcast can still carry the version id of
                    // the removed row.
                    String retrievePostVersionId = PostStore.getPostVersionId(getApplicationContext(), identity);
                    // spare decides the last argument to deletePost: 1 passes false, any other
                    // value passes true.
                    if(holder.spare == 1) {
                        PostStore.deletePost(getApplicationContext(), identity, false);
                    } else {
                        PostStore.deletePost(getApplicationContext(), identity, true);
                    }

                    // let the receivers know that the note was removed
                    Intent intent = new Intent(TTL_DELETE_UPDATE_ACTION);
                    intent.putExtra("curr_version_id", retrievePostVersionId);
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process see it.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }

        // then cycle through conversations and, using the most recent activity time, remove any that have exceeded the
        // inactivity time limit (two days for group channels no longer in use, and a week for person to person chats).
        Context ctx = getApplicationContext();
        // The second phase takes a fresh timestamp, no earlier than the first, for the inactivity
        // checks.
        long dt = System.currentTimeMillis();
        ConversationsHandler handler = ChatManager.getInstance().getConversationsHandler();
        GroupsSyncronizer synchronizer = ChatManager.getInstance().getGroupsSyncronizer();

        // If ChatManager has no handler or synchroniser, the conversation phase is skipped, while
        // the TTL phase above has already run.
        if(handler != null && synchronizer != null) {
            for (Conversation conversation : handler.conversations) {
                String conversationId = conversation.getConversationId();
                String recipientUserId = conversation.getRecipient();
                String recipientFullName = conversation.getRecipientFullName();
                boolean groupChat = conversation.isGroupChannel();
                boolean reviewChat = conversation.isReviewConversation();
                long lastActivityTime = conversation.getTimestampLong();
                boolean inUse = false;

                // determine, based on the type of conversation, whether it is still in use
                if(groupChat == true) {
                    // if the conversation is associated with something in the groups/service table, then shouldn't delete.
                    String localDt;
                    String resultDt;
                    boolean localPublic;
                    int shareTimeSet;
                    // Review conversations are linked to service rows through review_group; other
                    // group channels are linked to object rows through reply_group.
                    if(reviewChat) {
                        String reviewNoteAction = PostStore.publishNoteAction;
                        String[] columns =
                                {
                                        "start_version_id", "curr_version_id",
                                        "type", "owner",
                                        "author", "label",
                                        "url", "title",
                                        "cost", "description",
                                        "reply_to_set", "reply_to",
                                        "review_group_set", "review_group",
                                        "vote_version_id", "vote_details",
                                        "owner_curr_rating", "creation_time",
                                        "last_update_time", "last_activity_time"
                                };
                        String selector = "review_group = ?";
                        String[] params = { conversationId };
                        String sorter = "last_update_time DESC";
                        // ------ Cursor -------
                        Cursor resolver = ctx.getContentResolver().query(CustomContentProvider.SERVICE_URI, columns, selector, params, sorter);

                        if (resolver != null && resolver.moveToFirst()) {
                            int recordCount = resolver.getCount();
                            resolver.moveToFirst();
                            // Reaching here needs moveToFirst to succeed, which means at least one
                            // row, so any service row naming this review group keeps the
                            // conversation.
                            inUse = (recordCount > 0) ? true : false;
                        }
                        if (resolver != null) {
                            resolver.close();
                        }
                    } else {
                        // For those conversations that are of the "group" channel type but NOT review type.
                        String groupNoteAction = PostStore.publishNoteAction;
                        int numRecords;
                        String[] groupProjection =
                                {
                                        "title", "label",
                                        "owner", "share_location_set",
                                        "share_latitude", "share_longitude",
                                        "share_time_set", "share_time",
                                        "ttl_set", "ttl_time",
                                        "_id"
                                };
                        String groupSelection = "reply_group = ?";
                        String[] selArgs = { conversationId };
                        String sort = "last_update_time DESC"; // need most recent at the top

                        // ------ Cursor -------
                        Cursor groupCursor = ctx.getContentResolver().query(CustomContentProvider.OBJECT_URI, groupProjection, groupSelection, selArgs, sort);

                        try {
                        if (groupCursor != null && groupCursor.moveToFirst()) {
                            numRecords = groupCursor.getCount();
                            groupCursor.moveToFirst();
                            for (int i = 0; i < numRecords; i++) {
                                int owner = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("owner"));
                                String entryTitle = groupCursor.getString(groupCursor.getColumnIndexOrThrow("title")); // ignored
                                String entryType = groupCursor.getString(groupCursor.getColumnIndexOrThrow("label")); // ignored
                                Integer entryID = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("_id"));
                                int shareLocationSet = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("share_location_set"));
                                double noteLocationLat = groupCursor.getDouble(groupCursor.getColumnIndexOrThrow("share_latitude"));
                                double noteLocationLng = groupCursor.getDouble(groupCursor.getColumnIndexOrThrow("share_longitude"));
                                shareTimeSet = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("share_time_set"));
                                localDt = groupCursor.getString(groupCursor.getColumnIndexOrThrow("share_time"));
                                int ttlSet = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("ttl_set"));
                                resultDt = groupCursor.getString(groupCursor.getColumnIndexOrThrow("ttl_time"));
                                // Counts as public for owner 1 when isPublished holds, or for
                                // owner 0 when isPending holds; any other owner value never
                                // counts.
                                localPublic = (owner == 1 && PostStore.isPublished(ctx, entryID)) || (owner == 0 && PostStore.isPending(ctx, entryID));
                                // The group stays in use only if some row has its share time set,
                                // counts as public and has a ttl_time that parses to a moment
                                // still ahead; the loop keeps reading later rows after inUse is
                                // set.
                                if(shareTimeSet == 1 && localPublic) {
                                    if (resultDt != null && !resultDt.equalsIgnoreCase("") && ((RippleUtil.parseTimestamp(resultDt) > System.currentTimeMillis()))) {
                                        // active post
                                        inUse = true;
                                    }
                                }

                                groupCursor.moveToNext();
                            }
                        }
                        } finally {
                            if (groupCursor != null) {
                                groupCursor.close();
                            }
                        }
                    }
                } // end of 'if(groupChat)'

                // skip conversations that are still in use or not yet inactive for long enough: two days for a
                // group channel, a week for a private chat with another person.
                if((groupChat && (inUse || (dt <= (lastActivityTime + (24 * 60 * 60 * 1000 * 2)))))
                            || (!groupChat && (dt <= (lastActivityTime + (24 * 60 * 60 * 1000 * 7)))) ) {
                    // don't do anything, skip to the next one
                    continue;
                }

                // Reached only when the conversation was idle too long. The windows are
                // 172,800,000 ms (two days) and 604,800,000 ms (seven days), both within int
                // range, and adding them to the long timestamp promotes the sum to long. A group
                // idle 200,000,000 ms and not in use reaches here, while a private chat idle that
                // long is still skipped.
                org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler agent = ChatManager.getInstance().getConversationMessagesHandler(recipientUserId, recipientFullName);
                if (agent != null) {
                    agent.messagesRef.removeValue();
                }

                // leaveGroup is called for private chats as well as group channels.
                synchronizer.leaveGroup(conversationId);

                if (groupChat == false) {
                    // remove any stored rating entry for the person
                    int ratingId = PostStore.findPersonRowId(ctx, conversationId);

                    // Only a positive row id is deleted, so a lookup result of zero or below
                    // leaves the person table untouched.
                    if (ratingId > 0) {
                        Uri uri = ContentUris.withAppendedId(CustomContentProvider.PERSON_URI, (long) ratingId);
                        ctx.getContentResolver().delete(uri, null, null);
                    }

                    // Remove stored contact record based on the conversation id.
                    PersonDataUtils.deletePersonData(conversationId);

                    String statusAction = OwnerStatusStore.UPDATED_OWNER_STATUS_ACTION;
                    // The status listener is detached only when PubSubHelper is initialized and
                    // this id is still in its pending channel list, and the id is removed from
                    // that list at the same time.
                    if (PubSubHelper.initialized) {
                        ArrayList<String> trackedUsers = PubSubHelper.pendingChannels;
                        if (trackedUsers != null && trackedUsers.contains(conversationId)) {
                            PubSubHelper.pendingChannels.remove(conversationId);
                            PubSubHelper.rootRef.child("users").child(conversationId).child("status").removeEventListener(PubSubHelper.statusListener);
                        }
                    }
                    // The in-memory contact entry is dropped after the stored rating, person data
                    // and status tracking are cleared.
                    ContactCache.getInstance().cache.remove(conversationId);
                }

                // Runs for both kinds of conversation, after the messages are cleared and the
                // group is left.
                handler.deleteConversation(conversationId, new SilentChatListener());
            }
        }
    }

    @Override
    public void onCancel(final int cancelReason, final Throwable throwable){ }

    @Override
    public RetryConstraint shouldReRunOnThrowable(final Throwable throwable,
                                          final int runCount, final int maxRunCount)
    {
        // Any throwable requests a rerun, so both phases run again from the start on the next
        // attempt.
        return RetryConstraint.RETRY;
    }
}
