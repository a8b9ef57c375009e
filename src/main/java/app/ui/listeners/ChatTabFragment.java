/*
 * Hosts the chat conversations list in a child container and listens for local broadcasts, but
 * only while the fragment is resumed. A picture click builds a user details dialog with the rating
 * label, vote counts and follower and blocked-by counts, plus follow, block and report buttons
 * when the user is someone else. A rating click builds a voting dialog from the same stored rating
 * record. Block broadcasts queue a background blocking job, and update broadcasts reload the
 * conversations handler. Dialog state lives in public static fields that each dialog resets when
 * it opens and that the button listener classes, built with this fragment, can reach.
 */
package app.ui.listeners;

import android.content.BroadcastReceiver;
import app.preferences.AppPreferences;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garranix.ripple.R;
import com.garranix.ripple.jobs.BlockingJob;
import com.garranix.ripple.service.UpdatesForegroundService;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.pubsub.PubSubHelper;
import app.rating.RatingUpdater;
import app.ripple.profile.OwnerStatusStore;
import e.j.a.follow.PersonBlockStore;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.ChatUI;

/**
 * This fragment shows the chat conversations list and opens
 * the rating and voting dialogs requested through local broadcasts
 */
public class ChatTabFragment extends Fragment implements Filterable {


    /**
     * Fully qualified class name, reused as the tag and as the prefix of votesUpdateAction.
     */
    public static final String className = ChatTabFragment.class.getName();
    public static final String tag = className;

    /**
     * Built by appending .on_upd_votes_rating to the class name, giving
     * app.ui.listeners.ChatTabFragment.on_upd_votes_rating.
     */
    public static final String votesUpdateAction = tag + 
        ".on_upd_votes_rating";


    // We store a filter for restricting rendered objects within the adapter
    public Filter filter = new Filter() {

        @Override
        public FilterResults performFiltering(
            CharSequence constraint) {
            if (constraint != null && constraint.length() != 0) {
                constraint.toString().toLowerCase().trim();
            }
            FilterResults results = new FilterResults();
            return results;
        }

        @Override
        public void publishResults(
            CharSequence constraint, FilterResults results) {

        }
    };


    // We define a receiver for chat related local broadcasts
    public ChatEventReceiver chatEventReceiver;


    /**
     * This method is intended to implement logic which
     * must happen on fragment creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is created here, before the first onResume, so onResume and onPause
        // register and unregister the same non-null instance for as long as this fragment object
        // lives.
        super.onCreate(savedInstanceState);
        chatEventReceiver = new ChatEventReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final 
        View root = inflater.inflate(R.layout.fragment_tab_chat, 
        container, 
        false);

        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);


        // The conversations list goes into R.id.chat_container through the child fragment manager.
        // It is therefore nested inside this fragment and follows its lifecycle, not the
        // activity's.
        ChatUI.getInstance().openConversationsListFragment(
            getChildFragmentManager(), 
            R.id.chat_container 
        );


        return root;
    }

    /**
     * Implement logic that needs to happen on fragment pause
     */
    @Override
    public void onPause() {
        // This pairs with the registration in onResume. Broadcasts are handled only while the
        // fragment is resumed, and a pause and resume cycle never leaves the receiver registered
        // twice.
        LocalBroadcastManager.getInstance(requireContext()).
            unregisterReceiver(chatEventReceiver);
        super.onPause();
    }
    
    /**
     * Implement logic that needs to happen when the fragment is, again,
     * active
     */
    @Override
    public void onResume() {
        super.onResume();
        // Seven actions are registered: two update actions from the foreground service, the
        // picture and rating clicks from the conversations list, and the follow, block and
        // blocked-by actions. Each one has a matching branch in ChatEventReceiver.onReceive.
        IntentFilter upd_filter = new IntentFilter();
        upd_filter.addAction(UpdatesForegroundService.
            ON_ONLINE_RCV_UPD_NOTES_ACTION);
        upd_filter.addAction(UpdatesForegroundService.
            ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION);
        upd_filter.addAction(org.ixnoto.android.ui.conversations.fragments.ConversationListFragment.userPictureClickedAction);
        upd_filter.addAction(org.ixnoto.android.ui.conversations.fragments.ConversationListFragment.userRatingClickedAction);
        upd_filter.addAction(PersonBlockStore.followActionName);
        upd_filter.addAction(PersonBlockStore.blockActionName);
        upd_filter.addAction(PersonBlockStore.blockedByActionName);
        LocalBroadcastManager.getInstance(requireContext()).
            registerReceiver(chatEventReceiver, upd_filter);
    }

    /**
     * Return the fragment's list filter upon request
     */
    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return filter;
    }
    

    /**
     * This class implements the required logic for receiving
     * the local broadcasts registered in onResume
     */
    public class ChatEventReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the intent action through exclusive branches. Each registered action
         * matches exactly one branch, and any other action falls through and does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(org.ixnoto.android.ui.conversations.fragments.ConversationListFragment.userPictureClickedAction)) {
                // display the user rating dialog
                String userId = intent.getStringExtra("user_id");
                // The user id and display name come from the user_id and user_name extras set by
                // the conversations list.
                String userFullName = intent.getStringExtra("user_name");
                // ownerIsSender becomes true only when someone is logged in and their id equals
                // the clicked id. With nobody logged in, the dialog is always built as if for
                // another user.
                boolean ownerIsSender = false;
                // check if the active user is the owner or not
                IChatUser user = ChatManager.getInstance().getLoggedUser();
                if (user != null && user.getId().equals(userId)) {
                    ownerIsSender = true;
                }
                // This label is shown in the title and on the overall rating button unless the
                // stored record has a non-empty title.
                String letterRatingGlyph = "New";
                // vote counts shown on the dialog buttons
                int upVotes, sideVotes, downVotes;
                // Every label starts as "0" and is replaced only by a non-empty field of the
                // stored title.
                upVotes = sideVotes = downVotes = 0;
                String upVotesLabel, sideVotesLabel, downVotesLabel;
                upVotesLabel = Integer.toString(upVotes);
                sideVotesLabel = Integer.toString(sideVotes);
                downVotesLabel = Integer.toString(downVotes);                

                // load the stored rating and derive its label
                // and the vote counts from it
                RippleUtil.TitledValue ratingRecord = 
                    PostStore.loadRating(
                        requireContext(),
                        userId);
                // A null record, a null title or an empty title leaves the label New and all three
                // counts at 0.
                if (ratingRecord != null && ratingRecord.title != null &&
                    !ratingRecord.title.isEmpty()) {
                    final 
                    String convertedRating = ratingRecord.title;
                    // The whole title string, not a single field, is passed to RatingUpdater to
                    // get the letter label.
                    letterRatingGlyph = RatingUpdater.getRatingLabel(
                        convertedRating);
                    final 
                    String[] votes = ratingRecord.title.split(",");
                    if (votes.length >= 4) {
                        if (!votes[1].isEmpty()) {
                            upVotesLabel = votes[1];
                        }
                        if (!votes[2].isEmpty()) {
                            sideVotesLabel = votes[2];
                        }
                        if (!votes[3].isEmpty()) {
                            downVotesLabel = votes[3];
                        }
                    }
                }

                // reset the dialog state shared with the button listeners
                following = false;
                blocking = false;
                followingTags = false;
                followingOwner = false;
                blockingOwner = false;
                // Both counters restart at zero for every dialog, and decrementFollowCount later
                // reads and lowers followCount.
                followCount = 0;
                blockCount = 0;
                // Clearing reportReason makes showReportDialog open blank for this user instead of
                // showing text typed for the previous one.
                reportReason = null;

                // prepare a dialog
                View content = LayoutInflater.from(getContext()).inflate(
                    R.layout.rating_title,
                    null);
                // The avatar starts as the generic person drawable. This same ImageView is handed
                // to ProfileImageLoadListener when the contact is fetched below.
                ImageView userPicture = (ImageView) content.findViewById(
                    R.id.user_picture); 
                userPicture.setImageResource(R.drawable.ic_person_avatar);
                // check and display the user's status icon
                ImageView userStatus = (ImageView) content.findViewById(
                    R.id.user_status); 
                // The status icon is chosen by OwnerStatusStore from ownerIsSender and the user
                // id, drawing into the userStatus view.
                OwnerStatusStore.showOwnerStatus(
                    requireContext(), ownerIsSender, 
                    userId, userStatus,
                    true, true, null);
                TextView title = (TextView) content.findViewById(
                    R.id.title_user_details);
                // The title reads the name, a spaced hyphen, then the rating label, so a user with
                // no stored rating shows their name followed by - New.
                title.setText(userFullName + " - " + letterRatingGlyph);

                com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                // The owner gets a single OK button with a no-op listener. Other users get Cancel
                // and Confirm, and only Confirm's ChatPreferenceClickListener receives the user
                // id.
                if (ownerIsSender) {
                    // all the owner can do is dismiss the dialog
                    dialogBuilder.setCustomTitle(content);
                    dialogBuilder.setView(R.layout.user_rating);
                    dialogBuilder.setPositiveButton(
                        getResources().getString(R.string.ok),
                        new NoOpDialogClickListener(ChatTabFragment.this)
                    );
                } else {
                    dialogBuilder.setCustomTitle(content);
                    dialogBuilder.setView(R.layout.user_rating);
                    // set the dialog buttons
                    dialogBuilder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new EmptyNotesDialogListener(ChatTabFragment.this));
                    dialogBuilder.setPositiveButton(
                        getResources().getString(R.string.confirm),
                        new ChatPreferenceClickListener(ChatTabFragment.this, userId)
                    );
                }     

                // fetch and display the user's image, if it can be found...
                final androidx.appcompat.app.AppCompatDialog userRatingNotesAlert = 
                    dialogBuilder.show();
                // The contact is fetched by user id, and the avatar view is passed along with the
                // fragment so the picture can be replaced.
                ChatManager.getInstance().getContactsSynchronizer().fetchContact(
                    userId, new ProfileImageLoadListener(
                    ChatTabFragment.this,
                    userPicture));
                TextView ratingDescription = 
                    (TextView) userRatingNotesAlert.findViewById(
                    R.id.rating_description);
                if (ownerIsSender) {
                    ratingDescription.setText(R.string.owner_rating_dialog);
                } else {
                    ratingDescription.setText(R.string.user_rating_dialog);
                }

                // Every button in this dialog starts in the unselected color. Only the follow and
                // block buttons can switch to the selected color, and only below.
                MaterialButton overallRating = (MaterialButton) 
                    userRatingNotesAlert.findViewById(R.id.overall_rating);
                overallRating.setText(letterRatingGlyph);
                overallRating.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                MaterialButton followers = (MaterialButton) 
                    userRatingNotesAlert.findViewById(R.id.user_followers);
                // The followers and blocked-by buttons start at 0 as placeholders.
                // FollowerCountsCallback receives both buttons for the later update.
                final int followerCount = 0;
                followers.setText(Integer.toString(followerCount));
                followers.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                // The three vote buttons show the labels parsed from the stored title, or 0.
                MaterialButton upVoted = (MaterialButton)
                    userRatingNotesAlert.findViewById(R.id.up_vote);
                upVoted.setText(upVotesLabel);
                upVoted.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                MaterialButton sideVoted = (MaterialButton)
                    userRatingNotesAlert.findViewById(R.id.side_vote);
                sideVoted.setText(sideVotesLabel);
                sideVoted.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                MaterialButton downVoted = (MaterialButton)
                    userRatingNotesAlert.findViewById(R.id.down_vote);
                downVoted.setText(downVotesLabel);
                downVoted.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                // blocked-by count button
                MaterialButton blockedBy = (MaterialButton) 
                    userRatingNotesAlert.findViewById(R.id.blocked_by_users);
                final int blockedByCount = 0;
                blockedBy.setText(Integer.toString(blockedByCount));
                blockedBy.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));

                // update the followers and blocked-by counts
                PubSubHelper.observeStats(
                    userId, 
                  new FollowerCountsCallback(
                      ChatTabFragment.this,
                      followers,
                      blockedBy));


                // explain each of the buttons on click
                overallRating.setOnClickListener(
                    new RatingButtonClickListener(ChatTabFragment.this));
                // Like the overall rating listener, each of these listeners is built from the
                // fragment alone, without the user id.
                followers.setOnClickListener(
                    new FollowersButtonClickListener(ChatTabFragment.this));
                upVoted.setOnClickListener(
                    new UpVoteButtonClickListener(ChatTabFragment.this));
                sideVoted.setOnClickListener(
                    new SideVoteClickListener(ChatTabFragment.this));
                downVoted.setOnClickListener(
                    new DownVoteClickListener(ChatTabFragment.this));
                blockedBy.setOnClickListener(
                    new BlockedUsersClickListener(ChatTabFragment.this));

                // following, blocking and report buttons
                MaterialButton follow = (MaterialButton) 
                    userRatingNotesAlert.findViewById(R.id.follow_user);
                follow.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                MaterialButton block = (MaterialButton) 
                    userRatingNotesAlert.findViewById(R.id.block_user);
                block.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                MaterialButton report = (MaterialButton) 
                    userRatingNotesAlert.findViewById(R.id.report_user);
                report.setBackgroundColor(getResources().getColor(
                    R.color.button_unselected));
                // Follow, block and report only apply when the dialog is for someone other than
                // the logged in user.
                if (!ownerIsSender) {
                    // check whether the user is already followed or blocked
                    boolean succeeded = PersonBlockStore.isFollowing(
                        getContext(),
                        userId);
                    // Both following and followingOwner are set to true, so the pair starts equal,
                    // and the follow button also swaps its top drawable to the check icon.
                    if (succeeded) {
                        following = true; followingOwner = true;
                        follow.setBackgroundColor(getResources().
                            getColor(R.color.button_selected));
                        follow.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.person_check_black, 0, 0);
                        String message = getResources().getString(
                            R.string.following_all_posts_of) + " " + userFullName + 
                            " " + getResources().getString(
                            R.string.within_your_locality_range);
                        Toast.makeText(
                            getContext(),
                            message,
                            Toast.LENGTH_SHORT)
                            .show();
                    }
                    // Blocking is checked independently of following. A user stored as both
                    // followed and blocked gets both buttons selected and both toasts.
                    succeeded = PersonBlockStore.isBlocked(
                        getContext(),
                        userId);
                    if (succeeded) {
                        blocking = true; blockingOwner = true;
                        block.setBackgroundColor(getResources().
                            getColor(R.color.button_selected));
                        String message = getResources().getString(
                            R.string.blocking) + " " + userFullName;
                        Toast.makeText(
                            getContext(),
                            message,
                            Toast.LENGTH_SHORT)
                            .show();
                    }
                    // fall back to the default setting of following tags
                    if (!following && !blocking && !followingTags) {
                        String message = getResources().getString(
                            R.string.default_setting_receive_posts_followed_tags);
                        Toast.makeText(
                            getContext(),
                            message,
                            Toast.LENGTH_SHORT)
                            .show();
                    }
                    // The follow listener receives its own button, the user name and the
                    // followers, block, blocked-by and report buttons. The block and report
                    // listeners receive smaller sets, and none of the three is given the user id.
                    follow.setOnClickListener(new FollowButtonListener(
                        ChatTabFragment.this, follow, userFullName, followers, block, blockedBy, report)
                    );
                    block.setOnClickListener(new BlockUserButtonListener(
                        ChatTabFragment.this, block, userFullName, blockedBy, follow, followers)
                    );
                    report.setOnClickListener(new 
                        ReportClickListener(ChatTabFragment.this, 
                        report, userFullName, follow, followers) );
                } else {
                    // owners cannot follow, block or report themselves
                    follow.setVisibility(View.GONE);
                    block.setVisibility(View.GONE);
                    report.setVisibility(View.GONE);
                    // The follow description is hidden too, so the owner sees no follow, block or
                    // report controls.
                    TextView followDescription = (TextView) userRatingNotesAlert.findViewById(
                        R.id.follow_description);
                    followDescription.setVisibility(View.GONE);
                }

            } else if (intent.getAction().equals(org.ixnoto.android.ui.conversations.fragments.ConversationListFragment.userRatingClickedAction)) {
                // show the voting dialog for the selected chat conversation
                final 
                String userId = intent.getStringExtra("user_id");
                // Rating click: the same user_id and user_name extras drive the voting dialog.
                String userFullName = intent.getStringExtra("user_name");
                // The vote dialog flags and the report reason are reset on each opening, so
                // nothing from an earlier dialog carries over.
                blockingInVote = false; followingInVote = false;
                ownerBlockingInVote = false;
                reportReason = null;
                boolean ownerIsSender = false;
                // check if the active user is the owner or not
                IChatUser user = ChatManager.getInstance().getLoggedUser();
                if (user != null && user.getId().equals(userId)) {
                    ownerIsSender = true;
                }
                RippleUtil.TitledValue voteRecord = 
                    PostStore.loadRating(
                        requireContext(),
                        userId);
                // Counts are zeroed before parsing, so a missing or short record shows zeros
                // rather than the counts from the previous dialog.
                upVotesCount = sideVotesCount = downVotesCount = 0;
                if (voteRecord != null && voteRecord.title != null &&
                    !voteRecord.title.isEmpty()) {
                    final 
                    String[] votes = voteRecord.title.split(",");
                    // The field layout is the same as in the picture branch but parsed to int, so
                    // A,12,3,5 gives counts 12, 3 and 5. Any non-empty field must be a decimal
                    // integer, because Integer.valueOf throws NumberFormatException otherwise.
                    if (votes.length >= 4) {
                        if (!votes[1].isEmpty()) {
                            upVotesCount = Integer.valueOf(votes[1]);
                        }
                        if (!votes[2].isEmpty()) {
                            sideVotesCount = Integer.valueOf(votes[2]);
                        }
                        if (!votes[3].isEmpty()) {
                            downVotesCount = Integer.valueOf(votes[3]);
                        }
                    }
                }
                // create and display the voting dialog
                com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                // The owner gets only OK with EmptyDialogListener. Other users get Cancel and
                // Confirm, and VoteSubmitListener is the one given the user id.
                if (ownerIsSender) {
                    dialogBuilder.setIcon(R.drawable.ripple_splash);
                    dialogBuilder.setTitle(getResources().getString(
                        R.string.owner_vote_title));
                    dialogBuilder.setView(R.layout.voting_options);
                    dialogBuilder.setPositiveButton(
                        getResources().getString(R.string.ok),
                        new EmptyDialogListener(ChatTabFragment.this)
                    );
                } else {
                    dialogBuilder.setIcon(R.drawable.ripple_splash);
                    dialogBuilder.setTitle(getResources().getString(
                        R.string.vote_title));
                    dialogBuilder.setView(R.layout.voting_options);
                    dialogBuilder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new VoteCancelListener(ChatTabFragment.this)
                    );
                    dialogBuilder.setPositiveButton(
                        getResources().getString(R.string.confirm),
                        new VoteSubmitListener(ChatTabFragment.this, userId)
                    );
                }     
                // As in the picture branch, the views of voting_options are looked up only after
                // show().
                final androidx.appcompat.app.AppCompatDialog userVoteAlert = 
                    dialogBuilder.show();
                // show and update the relevant button label, color, and descriptions
                if (ownerIsSender) {
                    TextView ratingDescription = 
                        (TextView) userVoteAlert.findViewById(
                        R.id.vote_description);
                    ratingDescription.setText(R.string.owner_chat_vote_description);
                } else {
                    TextView ratingDescription = 
                        (TextView) userVoteAlert.findViewById(
                        R.id.vote_description);
                    ratingDescription.setText(R.string.user_chat_vote_description);
                }
                MaterialButton upVoteButton = (MaterialButton)
                    userVoteAlert.findViewById(R.id.up_vote);
                upVoteButton.setText(Integer.toString(upVotesCount));
                upVoteButton.setBackgroundColor(requireContext().getResources().getColor(
                    R.color.button_unselected));
                MaterialButton sideVoteButton = (MaterialButton)
                    userVoteAlert.findViewById(R.id.side_vote);
                sideVoteButton.setText(Integer.toString(sideVotesCount));
                sideVoteButton.setBackgroundColor(requireContext().getResources().getColor(
                    R.color.button_unselected));
                MaterialButton downVoteButton = (MaterialButton)
                    userVoteAlert.findViewById(R.id.down_vote);
                downVoteButton.setText(Integer.toString(downVotesCount));
                downVoteButton.setBackgroundColor(requireContext().getResources().getColor(
                    R.color.button_unselected));
     
                // All six selection flags are zeroed first. The owner view, and a record without a
                // vote, therefore leave every vote button unselected.
                ownerUpVoted = ownerDownVoted =
                upVoted = ownerSideVoted = 
                downVoted = sideVoted = 0;
                if (!ownerIsSender) {
                    // highlight the user's previous vote, if any
                    final int voted = (voteRecord != null) ? voteRecord.value : 0;
                    if (voted == 1) {
                        upVoted = ownerUpVoted = 1;
                        upVoteButton.setBackgroundColor(requireContext().getResources().getColor(
                            R.color.button_selected));
                    } else if (voted == 2) {
                        sideVoted = ownerSideVoted = 1;
                        sideVoteButton.setBackgroundColor(requireContext().getResources().getColor(
                            R.color.button_selected));
                    } else if (voted == 3) {
                        downVoted = ownerDownVoted = 1;
                        downVoteButton.setBackgroundColor(requireContext().getResources().getColor(
                            R.color.button_selected));
                    }
                    // Each feedback listener receives all three vote buttons, not just the one it
                    // is attached to.
                    upVoteButton.setOnClickListener(new PositiveFeedbackListener(
                        ChatTabFragment.this,
                        upVoteButton, sideVoteButton, downVoteButton
                    ));
                    sideVoteButton.setOnClickListener(new NeutralFeedbackListener(
                        ChatTabFragment.this,
                        upVoteButton, sideVoteButton, downVoteButton
                    ));
                    downVoteButton.setOnClickListener(new NegativeFeedbackListener(
                        ChatTabFragment.this,
                        upVoteButton, sideVoteButton, downVoteButton
                    ));

                    // blocking and report buttons
                    MaterialButton block = (MaterialButton) 
                        userVoteAlert.findViewById(R.id.block_the_user);
                    block.setBackgroundColor(getResources().getColor(
                        R.color.button_unselected));
                    MaterialButton report = (MaterialButton) 
                        userVoteAlert.findViewById(R.id.report_content);
                    report.setBackgroundColor(getResources().getColor(
                        R.color.button_unselected));
                    // check whether the user is already blocked
                    boolean succeeded = false;
                    succeeded = PersonBlockStore.isBlocked(
                        getContext(),
                        userId);
                    if (succeeded) {
                        blockingInVote = true; ownerBlockingInVote = true;
                        block.setBackgroundColor(getResources().
                            getColor(R.color.button_selected));
                        String message = getResources().getString(
                            R.string.blocking) + " " + userFullName;
                        Toast.makeText(
                            getContext(),
                            message,
                            Toast.LENGTH_SHORT)
                            .show();
                    }
                    // The block and report listeners here receive only their own button and the
                    // user name.
                    block.setOnClickListener(new BlockButtonListener(
                        ChatTabFragment.this, block, userFullName)
                    );
                    report.setOnClickListener(new ReportButtonListener(
                        ChatTabFragment.this, report, userFullName)
                    );
                }
            } else if (intent.getAction().equals(PersonBlockStore.followActionName)) {
                intent.getStringExtra("follow_person_id");

            } else if (
                intent.getAction().equals(PersonBlockStore.blockActionName) ||
                intent.getAction().equals(PersonBlockStore.blockedByActionName)) {
                // The two block actions carry their ids under different extras: blocked_person_id
                // for blockActionName and blocked_by_persons_ids for blockedByActionName.
                String blockedIdsKey = null;
                if (intent.getAction().equals(PersonBlockStore.blockActionName)) {
                    blockedIdsKey = "blocked_person_id";
                } else {
                    blockedIdsKey = "blocked_by_persons_ids";
                }
                String blockedIds = intent.getStringExtra(blockedIdsKey);
                // queueBlockingJob ignores a null or empty string, so an intent without the extra
                // queues nothing.
                queueBlockingJob(ChatTabFragment.this, blockedIds);
            } else if (
                intent.getAction().equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION) ||
                intent.getAction().equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION)) {
                // pass the update on to the conversations handler
                org.ixnoto.android.core.conversations.ConversationsHandler handler = 
                    ChatManager.getInstance().getConversationsHandler();
                // With no conversations handler there is nothing to reload, and the update is
                // dropped.
                if (handler != null) {
                    handler.reload(null, null);
                }
            }

        }

    }


    /**
     * Vote counts parsed when the voting dialog opens. They are static, so a single copy is shared
     * by every fragment instance and every listener.
     */
    public static int upVotesCount = 0;
    public static int sideVotesCount = 0;
    public static int downVotesCount = 0;    

    // button selection state of the vote dialog,
    // shared with the dialog's button listeners
    public static int upVoted = 0;
    public static int sideVoted = 0;
    public static int downVoted = 0;
    public static int ownerUpVoted = 0;
    public static int ownerSideVoted = 0;
    public static int ownerDownVoted = 0;
    public static boolean blockingInVote = false;
    public static boolean followingInVote = false;
    public static boolean ownerBlockingInVote = false;
    public static String reportReason = null;


    /**
     * Picture dialog state, reset each time that dialog opens and likewise shared as one static
     * copy.
     */
    public static boolean following = false;
    public static boolean blocking = false;
    public static boolean followingTags = false;
    public static boolean followingOwner = false;
    public static boolean blockingOwner = false;
    public static int followCount = 0;
    public static int blockCount = 0;
    // we create a local text input handle for displaying
    // and capturing a report reason statement
    public static TextInputEditText reportInput = null;


    /**
     * This is a post-decrement, so it returns the value before decrementing. With followCount at
     * 2 it returns 2 and leaves 1. At 0 it returns 0 and leaves -1.
     */
    public static int decrementFollowCount(
    ) {
        return followCount--;
    }


    /**
     * Creates and displays the report reason alert 
     * dialog
     */
    public static void showReportDialog(
        ChatTabFragment fragment,
        MaterialButton report,
        boolean column) {
        // Both dialog buttons receive the fragment, the column flag and the report button
        // unchanged; neither receives a user id.
        com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(
            fragment.requireContext(),
            R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        dialogBuilder.setIcon(R.drawable.ic_report_grey);
        String title = fragment.getResources().getString(
            R.string.report_reason);
        dialogBuilder.setTitle(title);
        // set the dialog layout and buttons
        dialogBuilder.setView(R.layout.report_reason);
        dialogBuilder.setNegativeButton(
            fragment.getResources().getString(R.string.cancel),
            new ReportClearListener(
            fragment, column, report)
        );
        dialogBuilder.setPositiveButton(
            fragment.getResources().getString(R.string.set),
            new ReportReasonListener(fragment, column, report));
        final 
        androidx.appcompat.app.AppCompatDialog userReportAlert = dialogBuilder.show();
        // reportInput is replaced on every call with the input field of the dialog just shown, so
        // readers of the static field always see the latest report dialog.
        reportInput = (TextInputEditText) userReportAlert.findViewById(R.id.report_input);
        // Text set earlier within the same user or vote dialog is restored here. Once either
        // dialog opens again, reportReason is null and the field starts empty.
        if (reportReason != null && !reportReason.isEmpty()) {
            reportInput.setText(reportReason);
        }
    }


    public static void queueBlockingJob(
        ChatTabFragment fragment,
        String blockedIds) {
        // A null or empty id string returns without scheduling anything.
        if (blockedIds != null && !blockedIds.isEmpty()) {
            // schedule a blocking job for the given ids; a pending one keeps its own ids and runs too
            AppPreferences.getJobManager().addJobInBackground(
                new BlockingJob(
                    blockedIds,
                    "BLOCKING_JOB"
                )
            );
        }
    }



}
