/*
 * Commits the choices from the chat tab's vote dialog for one target user, reading the static
 * vote, block and report state on ChatTabFragment. Three parts run in order and independently of
 * each other. A rating change is sent through PubSubHelper and, once the reply comes, written to
 * local replies, posts and the person row and announced by broadcast. A blocking change is stored
 * locally and counted remotely, and a report is sent when followingInVote is set. Blocking and
 * reporting do not wait for the rating reply.
 */
package app.ui.listeners;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import e.j.a.follow.PersonBlockStore;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import app.rating.RatingUpdater;
import app.preferences.AppPreferences;

import org.ixnoto.android.core.ChatManager;

public class VoteSubmitListener implements DialogInterface.OnClickListener {

    private final ChatTabFragment fragment;
    private final String targetUserId;

    public VoteSubmitListener(ChatTabFragment fragment, String targetUserId) {
        this.fragment = fragment;
        this.targetUserId = targetUserId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // *** Rating ***

        if ((ChatTabFragment.ownerUpVoted != ChatTabFragment.upVoted)
                || (ChatTabFragment.ownerSideVoted != ChatTabFragment.sideVoted)
                || (ChatTabFragment.ownerDownVoted != ChatTabFragment.downVoted)) {

            // Both sides are sent as up,side,down flag triples. For example, owner flags 0,0,1 and
            // current flags 1,0,0 give "0,0,1" and "1,0,0", which encodeVotes combines into one
            // rating vector.
            String nominated_owner_rating = String.valueOf(ChatTabFragment.ownerUpVoted) + ","
                    + String.valueOf(ChatTabFragment.ownerSideVoted) + ","
                    + String.valueOf(ChatTabFragment.ownerDownVoted);
            String nominated_user_rating = String.valueOf(ChatTabFragment.upVoted) + ","
                    + String.valueOf(ChatTabFragment.sideVoted) + ","
                    + String.valueOf(ChatTabFragment.downVoted);
            String rating_vector = AppPreferences.encodeVotes(nominated_owner_rating, nominated_user_rating);
            // Reached only when at least one of the three current flags differs from its owner
            // value, so submitting an unchanged vote sends no rating.
            PubSubHelper.addRating(targetUserId, rating_vector, new PubSubHelper.RatingCallback() {
                @Override
                public void onSuccess(String userId, String computedRating) {

                    // The computedRating returned by the service, not a local value, is written to
                    // that user's replies and posts.
                    RatingUpdater.applyRatingToReplies(fragment.getContext(), userId, computedRating);

                    PostStore.updateRatingIfExists(fragment.getContext(), userId, computedRating, "0,0");

                    // Encode the current vote: 1 = up, 2 = side, 3 = down, 0 = none.
                    int my_vote = 0;
                    // Flags are tested in up, side, down order and are read when the reply
                    // arrives, not when the dialog was submitted. After a feedback click only the
                    // chosen flag is set; e.g. sideVoted 1 gives my_vote 2.
                    if (ChatTabFragment.upVoted == 1) my_vote = 1;
                    else if (ChatTabFragment.sideVoted == 1) my_vote = 2;
                    else if (ChatTabFragment.downVoted == 1) my_vote = 3;

                    // The fragment's context is fetched when the reply arrives, not when the
                    // dialog button was pressed.
                    Context context = fragment.getContext();

                    // Update my_vote in the row stored for userId.
                    int rating_entry_id = PostStore.findPersonRowId(context, userId);
                    // A row id of zero or less means there is no person row for userId, so nothing
                    // is written. The timestamp records when the reply was handled.
                    if (rating_entry_id > 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("my_vote", my_vote);
                        contentValues.put("last_update_time", RippleUtil.formatTimestamp(System.currentTimeMillis()));
                        if (rating_entry_id > 0) {
                            context.getContentResolver().update(ContentUris.withAppendedId(CustomContentProvider.PERSON_URI, rating_entry_id), contentValues, null, null);
                        }
                    }

                    // Sent only within this app through LocalBroadcastManager to receivers
                    // registered for votesUpdateAction; the conversations reload comes after it.
                    Intent voteRefresh = new Intent(ChatTabFragment.votesUpdateAction);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(voteRefresh);

                    // Also refresh the conversations so the new rating shows up.
                    org.ixnoto.android.core.conversations.ConversationsHandler conversationsHandler = ChatManager.getInstance().getConversationsHandler();
                    if (conversationsHandler != null) conversationsHandler.reload(null, null);

                }
                @Override public void onFailure(String errorMessage) { }
            });
        }

        // *** Blocking ***

        if (ChatTabFragment.ownerBlockingInVote != ChatTabFragment.blockingInVote) {

            // The new block state is saved locally before the remote count changes. This branch
            // runs only when the two boolean values differ, so exactly one check below matches: -1
            // for unblocking, +1 for blocking.
            PersonBlockStore.setBlocked(fragment.getContext(), targetUserId, ChatTabFragment.blockingInVote);

            int blocking_delta = 0;
            if (ChatTabFragment.ownerBlockingInVote && !ChatTabFragment.blockingInVote) {
                blocking_delta = -1;  // was blocking, now unblocking
            }
            if (!ChatTabFragment.ownerBlockingInVote && ChatTabFragment.blockingInVote) {
                blocking_delta = 1;   // was not blocking, now blocking
            }
            if (blocking_delta != 0) {
                // The delta goes in the third argument, with 0 in the second and no callback.
                PubSubHelper.addStats(targetUserId, 0, blocking_delta, null);
            }
        }

        // *** Reporting ***
        if (ChatTabFragment.followingInVote) {
            // The reporter is the logged-in chat user. targetUserId fills two of the arguments,
            // with "chat", the stored reportReason and the last fixed location from LocationPrefs.
            String reporting_person_id = ChatManager.getInstance().getLoggedUser().getId();
            PubSubHelper.reportIssue(reporting_person_id, targetUserId, "chat", ChatTabFragment.reportReason, targetUserId, LocationPrefs.lastFixedLocation);
        }

    }

}
