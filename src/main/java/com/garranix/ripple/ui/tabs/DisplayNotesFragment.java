/*
 * Shows the locally stored pending posts (notes) in a RecyclerView and handles every per-card
 * action the adapter reports: edit or repost, reply, cancel, delete, voting, following, blocking
 * or reporting the author, sharing, reading aloud, services and tag dialogs. reloadNotesList pulls
 * the list from PostStore into a fresh NoteListAdapter, while NotesUpdateReceiver, registered in
 * onResume and removed in onPause, answers local broadcasts by reloading, refreshing ratings in
 * place, removing rows, or broadcasting that an update button should appear. The vote and follow
 * dialogs keep their state in public static fields that are reset when a dialog opens, changed by
 * its button listeners and read by its Confirm handler. Because those fields are static, opening
 * another dialog resets the values an earlier one was using. onCreateView must set recyclerView
 * before reloadNotesList runs, because that method calls setAdapter on it.
 */
package com.garranix.ripple.ui.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.garranix.ripple.R;
import com.garranix.ripple.jobs.BlockingJob;
import com.garranix.ripple.jobs.CleanupJob;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;

import app.preferences.AppPreferences;
import app.chat.GroupChatHelper;
import app.chat.ReportGroupCallback;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.label.TagFilter;
import app.location.LocationPrefs;
import e.j.a.follow.PersonBlockStore;
import app.ripple.profile.OwnerStatusStore;
import app.rating.RatingUpdater;
import app.speech.SpeechHelper;
import app.pubsub.LocationTransaction;
import app.pubsub.NotificationTransaction;
import app.pubsub.PubSubHelper;
import app.ui.listeners.DisplayNotesCancelListener;
import app.ui.listeners.DisplayNotesDismissListener;
import app.ui.listeners.Note;
import app.ui.listeners.NoteDeleteConfirmListener;
import app.ui.listeners.NoteListAdapter;
import app.ui.listeners.NoteRemoveDialogListener;
import app.ui.listeners.ReportReasonCancelListener;
import app.ui.listeners.ReportReasonOkListener;
import app.ui.listeners.ChatTabFragment;
import app.cache.RippleUtil;
import app.cache.GroupCache;
import app.cache.PushIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;

/**
 * The adapter calls back into the on* methods below with the tapped item's position and its Note,
 * because this fragment is passed to it as the NoteActionListener.
 */
public class DisplayNotesFragment extends Fragment implements NoteListAdapter.NoteActionListener {
    /**
     * Set as the tag of the inflated root view in onCreateView. It holds the same simple class
     * name as LOG_TAG.
     */
    public static final String TAG = DisplayNotesFragment.class.getSimpleName();

    public static final String LOG_TAG = DisplayNotesFragment.class.getSimpleName();

    /**
     * These two action names are built from LOG_TAG. They are sent through LocalBroadcastManager
     * with a boolean extra "should_display", so they only reach receivers in this process.
     */
    public static final String ACTION_UPDATE_BUTTON = LOG_TAG + ".display_update_button";

    public static final String ACTION_FAB_BUTTON = LOG_TAG + ".display_fab_button";

    /**
     * The view references are looked up in onCreateView and stay null until it runs.
     */
    public RecyclerView recyclerView;
    public NoteListAdapter adapter;
    public MaterialButton howItWorksButton;
    public MaterialButton inviteButton;
    public MaterialButton addServicesButton;
    public MaterialButton customTagButton;
    public RelativeLayout noPostsLayout;

    /**
     * Static, so the query outlives a single fragment instance. reloadNotesList reapplies it to
     * each new adapter it builds, as long as the query is non-empty.
     */
    public static String searchQuery = null;

    public LayoutManagerType layoutManagerType;
    public LinearLayoutManager layoutManager;
    /**
     * notes is the list last installed in the adapter, and it is null until the first reload. That
     * null is what makes the first reloadNotesList build an adapter. fetchedNotes is the latest
     * read from PostStore, and isListStale refreshes it too.
     */
    public ArrayList<Note> notes = null;
    public ArrayList<Note> fetchedNotes = null;
    /**
     * Created once in onCreate. The same instance must be passed to both register and unregister.
     */
    public NotesUpdateReceiver notesUpdateReceiver;

    /**
     * Filled from the post's stored record when the vote dialog opens: postKey from primaryTitle
     * and currentIssue from extraValue.
     */
    public static String postKey = "";
    public static String currentIssue = "";
    /**
     * The count fields are the totals shown on the three vote buttons. The Selected fields are 0
     * or 1 for the user's current choice. The Initial fields hold the choice found in the record
     * when the dialog opened. Confirm sends a rating only if Selected differs from Initial.
     */
    public static int upVoteCount = 0;
    public static int sideVoteCount = 0;
    public static int downVoteCount = 0;
    public static int upVoteSelected = 0;
    public static int sideVoteSelected = 0;
    public static int downVoteSelected = 0;

    public static int upVoteInitial = 0;
    public static int sideVoteInitial = 0;
    public static int downVoteInitial = 0;

    /**
     * Block and report choices for the vote dialog. reportReason is shared with the follow dialog
     * and prefills the report reason dialog.
     */
    public static boolean blockUserSelected = false;
    public static boolean reportContentSelected = false;
    public static boolean blockUserInitial = false;
    public static String reportReason = null;

    /**
     * State of the follow dialog: the follow and block toggles, their values when it opened, and
     * the follower and blocked-by counts shown on its buttons.
     */
    public static boolean followUserSelected = false;
    public static boolean blockSelected = false;
    public static boolean reportSelected = false;
    public static boolean followUserInitial = false;
    public static boolean blockSelectedInitial = false;
    public static int followCount = 0;
    public static int blockCount = 0;

    /**
     * The text field of the last report reason dialog, stored by showReportReasonDialog.
     */
    public static TextInputEditText reportInputView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_display_notes, container, false);
        view.setTag(TAG);

        noPostsLayout = view.findViewById(R.id.layout_no_posts);
        howItWorksButton = view.findViewById(R.id.how_it_works_button);
        inviteButton = view.findViewById(R.id.invite_button);
        addServicesButton = view.findViewById(R.id.add_services_button);
        customTagButton = view.findViewById(R.id.custom_tag_button);

        // Shows a toast, then opens the URL from the string resource with ACTION_VIEW, which
        // normally hands it to a browser.
        howItWorksButton.setOnClickListener(v -> {
            Toast.makeText(getContext(), R.string.how_it_works, Toast.LENGTH_SHORT).show();
            Fragment frag = this;
            String url = frag.getResources().getString(R.string.how_it_works_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // The invite button does nothing unless a chat user is logged in; see shareAppInfo.
        inviteButton.setOnClickListener(v -> {
            shareAppInfo();
        });

        // overridePendingTransition must follow startActivity directly to replace the default
        // slide animation of the activity it just started.
        addServicesButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MyServicesActivity.class));
            getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                    R.anim.move_left_out_activity);
        });

        customTagButton.setOnClickListener(v -> {
            Toast.makeText(getContext(), R.string.apply_custom_tag, Toast.LENGTH_SHORT).show();
            Fragment frag = this;
            String url = frag.getResources().getString(R.string.apply_custom_tag_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // Change animations are turned off so that notifyItemChanged from syncNoteRatings redraws
        // a row in place instead of cross-fading it.
        recyclerView = view.findViewById(R.id.mRecyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The linear type is the default. It is overwritten only if a saved state exists, as after
        // a configuration change.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        if (savedInstanceState != null) {
            layoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // The RecyclerView has no layout manager yet, so this call starts at scroll position 0 and
        // replaces the manager created just above.
        setRecyclerViewLayoutManager(layoutManagerType);

        // recyclerView is already assigned here, which reloadNotesList needs for setAdapter.
        reloadNotesList();

        return view;
    }

    public final void sendUpdateButtonVisibility(boolean isVisible) {
        Intent intent = new Intent(ACTION_UPDATE_BUTTON);
        intent.putExtra("should_display", isVisible);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public final void sendFabVisibility(boolean isVisible) {
        Intent intent = new Intent(ACTION_FAB_BUTTON);
        intent.putExtra("should_display", isVisible);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * A count of 0 or less shows the "no posts" placeholder and larger counts hide it. Example: 3
     * → GONE, 0 → VISIBLE.
     */
    public final void updateEmptyState(int postCount) {
        noPostsLayout.setVisibility(postCount > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the pending posts from PostStore and rebuilds the adapter only when the list differs
     * from what is visible. The comparison uses List.equals, which compares the elements one by
     * one with Note.equals in order. A rebuild fills both visibleNotes and allNotes with the same
     * notes and reapplies any non-empty search query. The update button is always hidden
     * afterwards, because the list now matches storage.
     */
    public final void reloadNotesList() {
        fetchedNotes = PostStore.getPendingPosts(getContext());
        // On the first call adapter is still null. The notes == null test short-circuits before
        // adapter.visibleNotes is read.
        if (notes == null || !fetchedNotes.equals(adapter.visibleNotes)) {
            notes = fetchedNotes;
            // A new adapter is created rather than refilling the old one, so RecyclerView rebinds
            // every row from scratch after setAdapter.
            adapter = new NoteListAdapter(new ArrayList<>(), this);
            adapter.visibleNotes.addAll(notes);
            adapter.allNotes.addAll(notes);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            // equalsIgnoreCase("") is simply an emptiness test here. A query of "" or null leaves
            // the full list visible.
            if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                applySearchFilter(searchQuery);
            }
            // The FAB visibility broadcast is sent only when a rebuild happened.
            sendFabVisibility(true);
        }
        sendUpdateButtonVisibility(false);
        // The empty state follows the stored count, not the filtered visible count. A search that
        // hides every row still hides the placeholder when storage has posts.
        updateEmptyState(fetchedNotes != null ? fetchedNotes.size() : 0);
    }

    /**
     * Refreshes the rating-related fields of the visible rows without replacing the adapter. It
     * first builds a map from currVersionId to a Note freshly built from each active shared post
     * at the last fixed location. It then copies changed fields onto the matching visible notes
     * and notifies only the rows that changed.
     */
    public final void syncNoteRatings () {
        HashMap<String, Note> noteStatsMap = new HashMap<>();
        try {
            Map<Integer, ?> shareDataMap = PostStore.getActiveSharedPosts(getContext());
            for (Map.Entry<Integer, ?> entry: shareDataMap.entrySet()) {
                Note updNote = PostStore.buildNoteView(getContext(), entry.getKey(), LocationPrefs.lastFixedLocation);
                if (updNote != null) {
                    // Two posts with the same currVersionId keep whichever entry is put last.
                    noteStatsMap.put(updNote.currVersionId, updNote);
                }
            }
        }
        catch (Exception ex) {}

        for (int i = 0; i < adapter.visibleNotes.size(); i++) {
            Note note = adapter.visibleNotes.get(i);
            if (note != null) {
                boolean updated = false;
                if (noteStatsMap.containsKey(note.currVersionId)) {
                    if (!note.userRating.equals(noteStatsMap.get(note.currVersionId).userRating)) {
                        note.userRating = noteStatsMap.get(note.currVersionId).userRating;
                        updated = true;
                    }
                    if (!note.info.equals(noteStatsMap.get(note.currVersionId).info)) {
                        note.info = noteStatsMap.get(note.currVersionId).info;
                        updated = true;
                    }
                    if (!note.stats.equals(noteStatsMap.get(note.currVersionId).stats)) {
                        note.stats = noteStatsMap.get(note.currVersionId).stats;
                        updated = true;
                    }
                    if (!note.title.equals(noteStatsMap.get(note.currVersionId).title)) {
                        note.title = noteStatsMap.get(note.currVersionId).title;
                        updated = true;
                    }
                    // customLabelRating is compared only for notes whose custom label is set.
                    // Other notes keep their value even if the fresh one differs.
                    if (note.isCustomLabelSet && !note.customLabelRating.equals(noteStatsMap.get(note.currVersionId).customLabelRating)) {
                        note.customLabelRating = noteStatsMap.get(note.currVersionId).customLabelRating;
                        updated = true;
                    }
                }
                // One notifyItemChanged per row, even when several fields changed. Example: title
                // and stats both changed on row 4 → one rebind of row 4.
                if (updated) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single receiver per fragment instance, reused across every resume and pause cycle.
        notesUpdateReceiver = new NotesUpdateReceiver();
    }

    @Override
    public void onPause() {
        // Broadcasts sent while the fragment is paused are not received. onResume makes up for
        // them by reloading and syncing.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(notesUpdateReceiver);
        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();

        // Each action added here is handled by a branch in NotesUpdateReceiver.onReceive. An
        // action removed here stops that branch from running, even though it stays in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PersonBlockStore.followActionName);
        intentFilter.addAction(PersonBlockStore.blockActionName);
        intentFilter.addAction(PersonBlockStore.blockedByActionName);
        intentFilter.addAction(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.UPDATE_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.FORCE_UPDATE_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION);
        intentFilter.addAction(LocationPrefs.LOCATION_PERMISSION_CHANGED);
        intentFilter.addAction(ChatTabFragment.votesUpdateAction);
        intentFilter.addAction(LabelHelper.ratingChangedAction);
        intentFilter.addAction(RatingUpdater.ratingRefreshAction);
        intentFilter.addAction(CleanupJob.TTL_DELETE_UPDATE_ACTION);
        intentFilter.addAction(PostStore.onlineDeleteUpdateAction);

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(notesUpdateReceiver,
                intentFilter);

        // Reload comes first, because it may replace the adapter. The sync then updates the rows
        // of whichever adapter is current.
        reloadNotesList();
        syncNoteRatings();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The enum is Serializable, so it goes into the Bundle as is. onCreateView reads it back
        // under the same key.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, layoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 when no layout manager is attached yet, which is the case on the first call from
        // onCreateView.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also holds for a grid, because GridLayoutManager extends
            // LinearLayoutManager. When no item is completely visible the call returns
            // RecyclerView.NO_POSITION, which is -1.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Both the layoutManager field and the stored type are updated. isNotesEmpty reads the new
        // manager, and onSaveInstanceState saves the new type.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // SPAN_COUNT is 2, so the grid shows two columns.
                layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                this.layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                layoutManager = new LinearLayoutManager(getActivity());
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                layoutManager = new LinearLayoutManager(getActivity());
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The scroll is restored only after the new manager is attached, since scrollToPosition
        // goes to the attached manager.
        recyclerView.setLayoutManager(layoutManager);
        // restore the previous scroll position
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Dispatches on the action string, ignoring case. No branch runs before ensureUserLoggedIn has
     * a user; otherwise it sends the user to the login screen. Any other action string does
     * nothing.
     */
    @Override
    public void onAction(final int notePosition, final Note note, String actionType) {

        if (!ensureUserLoggedIn()) {
            return;
        }

        // EDIT and RE-POST share one path. A note of type 2 opens the services profile editor
        // instead, and that editor receives neither the action nor the object id.
        if (actionType.equalsIgnoreCase("EDIT") || actionType.equalsIgnoreCase("RE-POST")) {
            Intent i;
            if (note.type == 2) {
                i = new Intent(getActivity(), EditServicesProfile.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                        R.anim.move_left_out_activity);
                return;
            }
            // Posting requires at least one tag selection. The message depends on whether a range
            // filter is set.
            if (TagFilter.getTagSelections(getContext()).isEmpty()) {
                Toast.makeText(getContext(), LocationPrefs.hasRangeFilter()? R.string.cannot_post_message_restricted_locality:R.string.cannot_post_message_to_locality, Toast.LENGTH_LONG).show();
                return;
            }
            // EditNoteActivity gets the action string as "type" and the stored note id as
            // "object_id".
            i = new Intent(getActivity(), EditNoteActivity.class);
            i.putExtra("type", actionType);
            i.putExtra("object_id", note.objectId);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                    R.anim.move_left_out_activity);
        }
        else if (actionType.equalsIgnoreCase("REPLY")) {
            // The author's contact data is synced before the conversation with note.replyTo is
            // opened.
            ChatManager.getInstance().getContactsSynchronizer().SyncContactData(note.replyTo);
            GroupChatHelper.openConversation(note.replyTo, note.author);
            // Records the reply on the stored note. REPLY passes the flag pair (true, false) and
            // REPLY-ALL passes (false, true).
            AppPreferences.updateNoteStatus(getContext(), note.objectId, true, false);
            // A network status of 0 only shows a warning. The reply still goes ahead.
            if (AppPreferences.getNetworkStatus(getContext()) == 0) {
                Toast.makeText(getContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
            }
            RippleUtil.FullRecord r = PostStore.loadPostData(requireContext(), note.objectId);
            // When the stored post has markerText, a rating with the value "0,0" is saved against
            // the author's id before the system message goes out.
            if (r.markerText != null && !r.markerText.isEmpty()) {
                PostStore.saveRating(getContext(), note.replyTo, r.markerText, "0,0");
            }
            // Sends a "REPLY" system message to the author's id, with the note's label, role and
            // voteInfo.
            GroupChatHelper.sendGroupSystemMessage(getContext(), "REPLY", note.replyTo, note.isCustomLabelSet,
                    note.labels, note.customLabelAuthorRole, note.author, note.voteInfo);
        }
        else if (actionType.equalsIgnoreCase("CANCEL")) {
            // objectId and notePosition are captured now, because the listeners act only after the
            // user answers.
            final int objectId = note.objectId;
            final String message = getString(R.string.note_confirm_dialog_remove_message_label);
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setIcon(R.drawable.ic_cancel_dark_grey);
            String title = getString(R.string.note_confirm_dialog_remove_title_label);
            builder.setTitle(title);
            // Yes goes to NoteRemoveDialogListener, which receives this fragment, the object id
            // and the row position. No goes to DisplayNotesDismissListener.
            builder.setMessage(message)
                    .setPositiveButton(getString(android.R.string.yes), new NoteRemoveDialogListener(this, objectId, notePosition))
                    .setNegativeButton(getString(android.R.string.no), new DisplayNotesDismissListener(this));
            builder.show();
        }
        else if (actionType.equalsIgnoreCase("DELETE")) {
            // A note counts as active until its ttl time has passed, the boundary included.
            // Example: expiry 5000 ms and now 5000 ms → active, so the stop-sharing-and-delete
            // message is shown. At 5001 ms the plain delete message is shown.
            long expiryTimeMillis = RippleUtil.parseTimestamp(note.ttl);
            final boolean isActive = (System.currentTimeMillis() <= expiryTimeMillis);
            final int objectId = note.objectId;

            final String message = getString(isActive ?
                    R.string.note_confirm_dialog_stop_sharing_delete_message_label :
                    R.string.note_confirm_dialog_delete_message_label);
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setIcon(R.drawable.ic_delete_dark_grey);
            String title = getString(R.string.note_confirm_dialog_delete_title_label);
            builder.setTitle(title);
            // Yes goes to NoteDeleteConfirmListener, which receives this fragment, the object id
            // and the position. No goes to DisplayNotesCancelListener.
            builder.setMessage(message)
                    .setPositiveButton(getString(android.R.string.yes), new NoteDeleteConfirmListener(this, objectId, notePosition))
                    .setNegativeButton(getString(android.R.string.no), new DisplayNotesCancelListener(this));
            builder.show();
        }
        else if (actionType.equalsIgnoreCase("REPLY-ALL")) {
            ChatManager.getInstance().getContactsSynchronizer().SyncContactData(note.replyTo);
            // Opens the group chat of note.replyGroup, passing the action string and the whole
            // note along.
            GroupChatHelper.openGroupChat(getContext(), note.replyGroup, note.voteInfo, actionType, note);
            AppPreferences.updateNoteStatus(getContext(), note.objectId, false, true);
            if (AppPreferences.getNetworkStatus(getContext()) == 0) {
                Toast.makeText(getContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A tap on the card body does nothing.
     */
    @Override
    public void onNoteClick(final int notePosition, final Note note) {
    }

    @Override
    public void onPhone(int notePosition, final Note note) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        // resolveActivity returns null when no app handles the intent, so startActivity is skipped
        // instead of throwing ActivityNotFoundException.
        String contactNumber = note.callBack;
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + contactNumber));
        if (i.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * Shows the vote dialog built from the voting_options layout. The owner gets Cancel and Edit
     * plus a text that explains the edit. Everyone else gets three vote buttons, of which at most
     * one is selected, plus block and report toggles. Confirm sends only the differences between
     * the Initial and Selected fields. Button labels and the static fields are reset after show,
     * then filled from the stored record.
     */
    @Override
    public void onVoteInfo(final int notePosition, final Note note) {

        if (!ensureUserLoggedIn()) {
            return;
        }

        AlertDialog dialog;
        // Block and report state is reset before the builder is made. The vote fields are reset
        // further down, after show.
        blockUserSelected = false;
        reportContentSelected = false;
        blockUserInitial = false;
        reportReason = null;
        if (note.isOwner) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setIcon(R.drawable.ripple_splash);
            builder.setTitle(getResources().getString(R.string.owner_vote_title));
            builder.setView(R.layout.voting_options);
            // A no-op listener still adds the button. AlertDialog dismisses itself when the button
            // is tapped.
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Edit button repeats onAction's check that at least one tag is selected.
                    if (TagFilter.getTagSelections(getContext()).isEmpty()) {
                        Toast.makeText(getContext(), LocationPrefs.hasRangeFilter()? R.string.cannot_post_message_restricted_locality:R.string.cannot_post_message_to_locality, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent i = new Intent(getActivity(), EditNoteActivity.class);
                    i.putExtra("type", "EDIT");
                    i.putExtra("object_id", note.objectId);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                            R.anim.move_left_out_activity);
                }
            });

            // Views inflated through setView(layoutId) exist only once the dialog is shown, which
            // is why the findViewById calls come after show.
            dialog = builder.show();

            TextView descriptionView = dialog.findViewById(R.id.vote_description);
            // A null firstButtonAction leaves the layout's own text. "EDIT" picks the edit
            // description and any other value picks the repost description.
            String postAction = note.firstButtonAction;
            if (postAction != null) {
                descriptionView.setText(postAction.equalsIgnoreCase("EDIT") ?
                        R.string.owner_vote_edit_description : R.string.owner_vote_repost_description);
            }
        }
        else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setIcon(R.drawable.ripple_splash);
            builder.setTitle(getResources().getString(R.string.vote_title));
            builder.setView(R.layout.voting_options);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing is sent when the selection is unchanged, including the case where no
                    // vote was ever chosen.
                    if (upVoteInitial != upVoteSelected
                            || sideVoteInitial != sideVoteSelected
                            || downVoteInitial != downVoteSelected) {
                        // Both strings list up, side and down in that order. Example: a stored up
                        // vote changed to a down vote gives votes "1,0,0" and rating "0,0,1".
                        String votes = Integer.toString(upVoteInitial) + "," + Integer.toString(sideVoteInitial) + "," + Integer.toString(downVoteInitial);
                        String rating = Integer.toString(upVoteSelected) + "," + Integer.toString(sideVoteSelected) + "," + Integer.toString(downVoteSelected);
                        final String ratingString = AppPreferences.encodeVotes(votes, rating);
                        // Copies every static vote field into a final local before the
                        // asynchronous call. A later dialog resets those statics and would
                        // otherwise change what this callback sends.
                        final String confirmKey = postKey;
                        final String confirmExtra = currentIssue;
                        final int confirmUpVoteCount = upVoteCount;
                        final int confirmSideVoteCount = sideVoteCount;
                        final int confirmDownVoteCount = downVoteCount;
                        final int confirmUpVote = upVoteSelected;
                        final int confirmSideVote = sideVoteSelected;
                        final int confirmDownVote = downVoteSelected;
                        final int confirmInitialUpVote = upVoteInitial;
                        final int confirmInitialSideVote = sideVoteInitial;
                        final int confirmInitialDownVote = downVoteInitial;
                        // The rating goes to the author's id. The transaction below runs only if
                        // this call reports success.
                        PubSubHelper.addRating(note.replyTo, ratingString,new PubSubHelper.RatingCallback() {
                            @Override
                            public void onSuccess(String statsNode, String ratingNode) {
                                // onSuccess uses the vote fields as they were when Confirm was
                                // pressed, copied into locals before building the transaction.
                                Context context = getContext();
                                int objectId = note.objectId;
                                String capturedKey = confirmKey;
                                String capturedExtra = confirmExtra;

                                int capturedUpVoteCount = confirmUpVoteCount;
                                int capturedSideVoteCount = confirmSideVoteCount;
                                int capturedDownVoteCount = confirmDownVoteCount;

                                int selectedUpVote = confirmUpVote;
                                int selectedSideVote = confirmSideVote;
                                int selectedDownVote = confirmDownVote;

                                int selectedInitialUpVote = confirmInitialUpVote;
                                int selectedInitialSideVote = confirmInitialSideVote;
                                int selectedInitialDownVote = confirmInitialDownVote;

                                // Maps the one selected button to a kind: up → 1, side → 2, down →
                                // 3, none → 0. The button listeners keep at most one selected.
                                // Example: selected 0,1,0 → 2.
                                int capturedKind = (selectedUpVote == 1) ? 1 : (selectedSideVote == 1) ? 2 :
                                (selectedDownVote == 1) ? 3 : 0;

                                // The key path has the form group:date:post:reply, split on ':'. A
                                // null path skips both the transaction and the cache update.
                                String capturedPath = PostStore.getKeyPath(context, objectId);
                                if (capturedPath != null) {
                                    String[] nodes = capturedPath.split(":");
                                    String groupKey = nodes[0];
                                    String dateString = nodes[1];
                                    // This local postKey hides the static field of the same name
                                    // inside the block. The static's value was already copied into
                                    // capturedKey.
                                    String postKey = nodes[2];
                                    String replyKey = nodes[3];

                                    String captureKey = PushIdGenerator.nextPushId();

                                    // The transaction runs only when PubSubHelper is initialized.
                                    // Public posts live under posts/date/post/reply/meta and group
                                    // posts under posts/group/<groupKey>/date/post/reply/meta.
                                    if (PubSubHelper.initialized) {
                                        NotificationTransaction txnHandler = new NotificationTransaction(captureKey,
                                                selectedUpVote, selectedSideVote, selectedDownVote,
                                                ratingNode, selectedInitialUpVote, selectedInitialSideVote, selectedInitialDownVote,
                                                context, objectId, capturedKind);
                                        (groupKey.equals("public") ?
                                                PubSubHelper.rootRef.child("posts") :
                                                PubSubHelper.rootRef.child("posts").child("group").child(groupKey))
                                                .child(dateString).child(postKey).child(replyKey).child("meta").runTransaction(txnHandler);
                                    }

                                    // The kind is cached under the record's primaryTitle even when
                                    // the transaction was skipped because PubSubHelper was not
                                    // initialized.
                                    GroupCache.getInstance().cache.put(capturedKey, capturedKind);
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage) {}
                        });

                        // The label's rating transaction starts right away. It does not wait for
                        // addRating to succeed.
                        if (note.isCustomLabelSet) {
                            // record the rating against the label itself
                            RippleUtil.FullRecord recordInfo = PostStore.loadPostData(getContext(), note.objectId);
                            if (recordInfo != null) {
                                int appRole = LabelHelper.getRoleOf(getContext(), recordInfo.locationName);
                                if (!note.isOwner) {
                                    // The label rating runs only for a non-owner whose app role
                                    // for that label is 3 and whose record has locationHeight 1, 2
                                    // or 4.
                                    if ((recordInfo.locationHeight == 1 ||
                                            recordInfo.locationHeight == 4 ||
                                            recordInfo.locationHeight == 2)
                                            && appRole == 3) {
                                        String labelName = recordInfo.locationName;
                                        // RatingCallback carries this fragment to the label
                                        // transaction as its MetaListener.
                                        PubSubHelper.MetaListener onCompleteListener = new RatingCallback(DisplayNotesFragment.this);
                                        if (PubSubHelper.initialized && labelName != null && !labelName.isEmpty() &&
                                                ratingString != null && !ratingString.isEmpty()) {
                                            PubSubHelper.rootRef.child("tags").child(labelName).child("rating")
                                                    .runTransaction(new LocationTransaction(ratingString, onCompleteListener, labelName));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A changed block choice is saved locally, then the blocked-by total is
                    // adjusted through addStats with a follow delta of 0. Example: blocked when
                    // the dialog opened and unblocked now → delta -1.
                    if (blockUserInitial != blockUserSelected) {
                        PersonBlockStore.setBlocked(getContext(), note.replyTo, blockUserSelected);
                        int delta = 0;
                        if (blockUserInitial && !blockUserSelected) {
                            delta--;
                        }
                        if (!blockUserInitial && blockUserSelected) {
                            delta++;
                        }
                        if (delta != 0) {
                            PubSubHelper.addStats(note.replyTo, 0, delta, null);
                        }
                    }
                    // The report is sent whenever the flag is set, whether or not the vote
                    // changed. It carries the user's id, the author, the reason, the post's key
                    // path and the last fixed location.
                    if (reportContentSelected) {
                        String myUserId = ChatManager.getInstance().getLoggedUser().getId();
                        String capturedKey = PostStore.getKeyPath(getContext(), note.objectId);
                        PubSubHelper.reportIssue(myUserId, note.replyTo, "post", reportReason, capturedKey, LocationPrefs.lastFixedLocation);
                    }
                }
            });
            dialog = builder.show();
        }
        // Labels and colours are reset to 0 and unselected before the stored counts and choice are
        // applied, so no state from the previous dialog shows through.
        MaterialButton upVoteView = dialog.findViewById(R.id.up_vote);
        upVoteView.setText(Integer.toString(0));
        upVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
        MaterialButton sideVoteView = dialog.findViewById(R.id.side_vote);
        sideVoteView.setText(Integer.toString(0));
        sideVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
        MaterialButton downVoteView = dialog.findViewById(R.id.down_vote);
        downVoteView.setText(Integer.toString(0));
        downVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));

        // The dialog is already on screen, but click events are delivered on the main thread only
        // after this method returns. The reset therefore lands before any listener reads these
        // fields.
        upVoteCount = 0;
        sideVoteCount = 0;
        downVoteCount = 0;
        upVoteSelected = 0;
        upVoteInitial = 0;
        sideVoteSelected = 0;
        sideVoteInitial = 0;
        downVoteSelected = 0;
        downVoteInitial = 0;

        TextView contentIssue = dialog.findViewById(R.id.raise_issue);
        LinearLayout issueControls = dialog.findViewById(R.id.issue_controls);

        // dbRecord is read for both owner and non-owner dialogs and supplies the counts, the
        // stored choice and the key fields.
        RippleUtil.FullRecord dbRecord = PostStore.loadPostData(getContext(), note.objectId);
        currentIssue = dbRecord.extraValue;
        postKey = dbRecord.primaryTitle;

        // iconName holds the comma-separated up, side and down counts. Example: "5,2,0" → labels
        // and counts 5, 2 and 0. Fewer than three parts keeps every count at 0, and an empty part
        // keeps only that count at 0.
        if (dbRecord.iconName != null && !dbRecord.iconName.isEmpty()) {
            String[] args = dbRecord.iconName.split(",");
            if (args.length >= 3) {
                if (!args[0].isEmpty()) {
                    upVoteView.setText(args[0]);
                    upVoteCount = Integer.parseInt(args[0]);
                }
                if (!args[1].isEmpty()) {
                    sideVoteView.setText(args[1]);
                    sideVoteCount = Integer.parseInt(args[1]);
                }
                if (!args[2].isEmpty()) {
                    downVoteView.setText(args[2]);
                    downVoteCount = Integer.parseInt(args[2]);
                }
            }
        }

        if (!note.isOwner) {
            // The stored choice sets both Selected and Initial, so confirming without a change
            // sends nothing.
            if (dbRecord.iconKind == 1) {
                upVoteSelected = 1;
                upVoteInitial = 1;
                upVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_selected));
            } else if (dbRecord.iconKind == 2) {
                sideVoteSelected = 1;
                sideVoteInitial = 1;
                sideVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_selected));
            } else if (dbRecord.iconKind == 3) {
                downVoteSelected = 1;
                downVoteInitial = 1;
                downVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_selected));
            }

            // Up becomes the only selection. Tapping it again when it is already selected changes
            // nothing, because there is no toggle-off. Any other selected button loses one from
            // its count, never going below 0. Example: counts 5,2,0 with side selected → tap up →
            // 6,1,0.
            upVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), R.string.positive_feedback, Toast.LENGTH_SHORT).show();
                    if (upVoteSelected == 0) {
                        upVoteSelected = 1;
                        upVoteCount++;
                        upVoteView.setText(Integer.toString(upVoteCount));
                        upVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_selected));
                    }
                    if (sideVoteSelected == 1) {
                        sideVoteSelected = 0;
                        sideVoteCount--;
                        if (sideVoteCount < 0) {
                            sideVoteCount = 0;
                        }
                        sideVoteView.setText(Integer.toString(sideVoteCount));
                        sideVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
                    }
                    if (downVoteSelected == 1) {
                        downVoteSelected = 0;
                        downVoteCount--;
                        if (downVoteCount < 0) {
                            downVoteCount = 0;
                        }
                        downVoteView.setText(Integer.toString(downVoteCount));
                        downVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
                    }
                }
            });
            // Side becomes the only selection. Up or down, if selected, loses one from its count,
            // never going below 0.
            sideVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), R.string.neutral_feedback, Toast.LENGTH_SHORT).show();
                    if (upVoteSelected == 1) {
                        upVoteSelected = 0;
                        upVoteCount--;
                        if (upVoteCount < 0) {
                            upVoteCount = 0;
                        }
                        upVoteView.setText(Integer.toString(upVoteCount));
                        upVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
                    }
                    if (sideVoteSelected == 0) {
                        sideVoteSelected = 1;
                        sideVoteCount++;
                        sideVoteView.setText(Integer.toString(sideVoteCount));
                        sideVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_selected));
                    }
                    if (downVoteSelected == 1) {
                        downVoteSelected = 0;
                        downVoteCount--;
                        if (downVoteCount < 0) {
                            downVoteCount = 0;
                        }
                        downVoteView.setText(Integer.toString(downVoteCount));
                        downVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
                    }
                }
            });
            // Down becomes the only selection, in the same way as the up and side buttons.
            downVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), R.string.negative_feedback, Toast.LENGTH_SHORT).show();
                    if (upVoteSelected == 1) {
                        upVoteSelected = 0;
                        upVoteCount--;
                        if (upVoteCount < 0) {
                            upVoteCount = 0;
                        }
                        upVoteView.setText(Integer.toString(upVoteCount));
                        upVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
                    }
                    if (sideVoteSelected == 1) {
                        sideVoteSelected = 0;
                        sideVoteCount--;
                        if (sideVoteCount < 0) {
                            sideVoteCount = 0;
                        }
                        sideVoteView.setText(Integer.toString(sideVoteCount));
                        sideVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_unselected));
                    }
                    if (downVoteSelected == 0) {
                        downVoteSelected = 1;
                        downVoteCount++;
                        downVoteView.setText(Integer.toString(downVoteCount));
                        downVoteView.setBackgroundColor(requireContext().getResources().getColor(R.color.button_selected));
                    }
                }
            });

            MaterialButton blockUser = dialog.findViewById(R.id.block_the_user);
            blockUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
            MaterialButton reportContent = dialog.findViewById(R.id.report_content);
            reportContent.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            // If the author is already blocked, the block toggle starts selected, with both
            // Selected and Initial set so an unchanged Confirm does nothing.
            if (PersonBlockStore.isBlocked(getContext(), note.replyTo)) {
                blockUserSelected = true;
                blockUserInitial = true;
                blockUser.setBackgroundColor(getResources().getColor(R.color.button_selected));
                Toast.makeText(getContext(), new StringBuilder()
                                .append(getResources().getString(R.string.blocking_all_posts_of)).append(" ")
                                .append(note.author).toString(),
                        Toast.LENGTH_SHORT).show();
            }
            // Only flips blockUserSelected and the colour. Nothing is stored until Confirm.
            blockUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blockUserSelected) {
                        blockUserSelected = false;
                        blockUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.unblock)).append(" ")
                                        .append(note.author).append(".").append(" ")
                                        .append(getResources().getString(R.string.receive_posts_followed_tags)).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        blockUserSelected = true;
                        blockUser.setBackgroundColor(getResources().getColor(R.color.button_selected));
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.block_all_posts_of)).append(" ")
                                        .append(note.author).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Tapping the selected report button clears the flag. Selecting it does not set the
            // flag here: it opens the reason dialog, passing this button and true for a post
            // report, to listeners that handle the result.
            reportContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportContentSelected) {
                        reportContentSelected = false;
                        reportContent.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.will_not_report_user)).append(" ")
                                        .append(note.author).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.report_post)).append(" ")
                                        .append(note.author).toString(),
                                Toast.LENGTH_SHORT).show();
                        showReportReasonDialog(DisplayNotesFragment.this, reportContent, true);
                    }
                }
            });
        }
        else {
            // The owner's vote buttons only explain, by toast, that an owner cannot rate their own
            // post.
            upVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
                }
            });
            sideVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
                }
            });
            downVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
                }
            });
            // The owner's dialog hides the issue text and the block and report controls.
            contentIssue.setVisibility(View.GONE);
            issueControls.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShare(int notePosition, final Note note, MaterialCardView noteCard) {
        // Capture the MaterialCardView as Bitmap
        Bitmap bitmap = RippleUtil.captureView(noteCard);
        // Save the Bitmap and get a shareable Uri
        Uri imageUri = RippleUtil.saveShareImage(requireContext(), bitmap);
        // When the bitmap cannot be saved to a shareable Uri, nothing is shared and nothing is
        // shown.
        if (imageUri != null) {
            // Share the image via Intent
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // FLAG_GRANT_READ_URI_PERMISSION lets the app chosen in the chooser read the content
            // Uri without holding a storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(imageUri, requireContext().getContentResolver().getType(imageUri));

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Add text message to be shared
            String message = getResources().getString(R.string.invitation_message);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);

            // createChooser shows the app picker every time, even if the user set a default app
            // for ACTION_SEND.
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.share_title)));
        }
    }

    @Override
    public void onRead(int notePosition, final Note note, MaterialCardView msgView) {

        // Acts as a toggle. A tap while speech is playing only stops it, and the next tap starts
        // reading again.
        if (SpeechHelper.isSpeaking()) {
            SpeechHelper.stop();
            return;
        }

        // Reading needs both voteInfo, which is spoken as the title, and content. If either is
        // null or empty, nothing is spoken.
        if (note.voteInfo == null || note.voteInfo.isEmpty()) {
            return;
        }
        if (note.content == null || note.content.isEmpty()) {
            return;
        }
        // Each comma-separated label is trimmed and reduced to its tag label before it is spoken.
        // The reading order is the "tags" heading, each tag, the "title" heading, voteInfo, the
        // "content" heading, then the content.
        String[] tags = note.labels.split(",");
        SpeechHelper.speak(requireContext(), getResources().getString(R.string.tags));
        for(String tag: tags) {
            String r = tag.trim();
            SpeechHelper.speak(requireContext(), TagFilter.extractTagLabel(r));
        }
        SpeechHelper.speak(requireContext(), getResources().getString(R.string.title));
        SpeechHelper.speak(requireContext(), note.voteInfo);
        SpeechHelper.speak(requireContext(), getResources().getString(R.string.content));
        SpeechHelper.speak(requireContext(), note.content);
    }

    @Override
    public void onServices(final int notePosition, final Note note) {
        if (!ensureUserLoggedIn()) {
            return;
        }

        // No network only shows a warning, and the screen still opens.
        if (AppPreferences.getNetworkStatus(getContext()) == 0) {
            Toast.makeText(getContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
        }
        Intent i;
        // The owner goes to their own services. For anyone else the author's id and name are
        // passed as extras.
        if (note.isOwner) {
            i = new Intent(getActivity(), MyServicesActivity.class);
        }
        else {
            i = new Intent(getActivity(), UserServicesActivity.class);
            i.putExtra("user_id", note.replyTo);
            i.putExtra("user_name", note.author);
        }
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                R.anim.move_left_out_activity);
    }

    /**
     * Shows the author's profile dialog from the user_rating layout: overall rating, follower and
     * blocked-by counts from the stats observer, vote counts from markerText, and the profile
     * picture. Non-owners get follow, block and report toggles. At most one of follow and block is
     * selected, and reporting clears follow. Confirm stores only the toggles that changed and
     * sends the follower and blocked-by deltas together.
     */
    @Override
    public void onFollow(int notePosition, final Note note) {

        if (!ensureUserLoggedIn()) {
            return;
        }

        // Every static field of this dialog is reset first, so a previous dialog's choices never
        // carry over.
        followUserSelected = false;
        blockSelected = false;
        reportSelected = false;
        followUserInitial = false;
        blockSelectedInitial = false;
        followCount = 0;
        blockCount = 0;
        reportReason = null;

        // Inflated with no parent because it becomes the dialog's custom title view rather than a
        // child of an existing layout.
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.rating_title, null);
        ImageView userIconView = titleView.findViewById(R.id.user_picture);
        userIconView.setImageResource(R.drawable.ic_person_avatar);
        ImageView userStatusView = titleView.findViewById(R.id.user_status);
        OwnerStatusStore.showOwnerStatus(requireContext(), note.isOwner, note.replyTo, userStatusView, true, true, null);
        TextView dialogTitleView = titleView.findViewById(R.id.title_user_details);
        // Title example: author "Sam" with rating "4.2" → "Sam - 4.2".
        dialogTitleView.setText(note.author + " - " + note.userRating);

        final AlertDialog dialog;
        // The owner gets only an OK button, and their toggles are hidden further down.
        if (note.isOwner) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setCustomTitle(titleView);
            builder.setView(R.layout.user_rating);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog = builder.show();
        }
        else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setCustomTitle(titleView);
            builder.setView(R.layout.user_rating);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Follow and block are saved only when they differ from their state when the
                    // dialog opened.
                    if (followUserInitial != followUserSelected) {
                        PersonBlockStore.setFollowing(getContext(), note.replyTo, followUserSelected);
                    }
                    if (blockSelectedInitial != blockSelected) {
                        PersonBlockStore.setBlocked(getContext(), note.replyTo, blockSelected);
                    }
                    // Each delta is -1, 0 or +1. Example: not followed and now followed, plus
                    // blocked and now unblocked → addStats(author, +1, -1). When both deltas are
                    // 0, no call is made.
                    int fDelta = 0;
                    if (followUserInitial && !followUserSelected) {
                        fDelta--;
                    }
                    if (!followUserInitial && followUserSelected) {
                        fDelta++;
                    }
                    int bDelta = 0;
                    if (blockSelectedInitial && !blockSelected) {
                        bDelta--;
                    }
                    if (!blockSelectedInitial && blockSelected) {
                        bDelta++;
                    }
                    if (fDelta != 0 || bDelta != 0) {
                        PubSubHelper.addStats(note.replyTo, fDelta, bDelta, null);
                    }
                    // As in the vote dialog, a set report flag sends a post report with the stored
                    // reason, the key path and the last fixed location.
                    if (reportSelected) {
                        String myUserId = ChatManager.getInstance().getLoggedUser().getId();
                        String capturedKey = PostStore.getKeyPath(getContext(), note.objectId);
                        PubSubHelper.reportIssue(myUserId, note.replyTo, "post", reportReason, capturedKey, LocationPrefs.lastFixedLocation);
                    }
                }
            });

            dialog = builder.show();
        }

        // All counters start at 0 and are filled in below from the stats callback and the stored
        // markerText.
        MaterialButton overallRatingView = dialog.findViewById(R.id.overall_rating);
        overallRatingView.setText(note.userRating);
        overallRatingView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton followersView = dialog.findViewById(R.id.user_followers);
        followersView.setText(Integer.toString(0));
        followersView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton upVoteView = dialog.findViewById(R.id.up_vote);
        upVoteView.setText(Integer.toString(0));
        upVoteView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton sideVoteView = dialog.findViewById(R.id.side_vote);
        sideVoteView.setText(Integer.toString(0));
        sideVoteView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton downVoteView = dialog.findViewById(R.id.down_vote);
        downVoteView.setText(Integer.toString(0));
        downVoteView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton blockedByUsers = dialog.findViewById(R.id.blocked_by_users);
        blockedByUsers.setText(Integer.toString(0));
        blockedByUsers.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        // values is "followers,blocked-by". Example: "12,3" → labels 12 and 3, and followCount and
        // blockCount become the base that the toggles adjust. A value with a single part is
        // ignored.
        PubSubHelper.StatsCallback onCompleteListener = new PubSubHelper.StatsCallback() {
            @Override
            public void onSuccess(String statsNode, String values) {
                if (values != null && !values.isEmpty()) {
                    String[] parts = values.split(",");
                    if (parts.length > 1) {
                        followersView.setText(parts[0]);
                        followCount = Integer.parseInt(parts[0]);
                        blockedByUsers.setText(parts[1]);
                        blockCount = Integer.parseInt(parts[1]);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        };
        PubSubHelper.observeStats(note.replyTo, onCompleteListener);

        RippleUtil.FullRecord recordInfo = PostStore.loadPostData(requireContext(), note.objectId);
        // markerText needs at least four comma-separated parts. Parts 1 to 3 are shown as the up,
        // side and down counts, and part 0 is not used here. An empty part leaves that label at 0.
        if (recordInfo.markerText != null && !recordInfo.markerText.isEmpty()) {
            String[] parts = recordInfo.markerText.split(",");
            if (parts.length >= 4) {
                if (!parts[1].isEmpty()) {
                    upVoteView.setText(parts[1]);
                }
                if (!parts[2].isEmpty()) {
                    sideVoteView.setText(parts[2]);
                }
                if (!parts[3].isEmpty()) {
                    downVoteView.setText(parts[3]);
                }
            }
        }

        final String userId = note.replyTo;
        // Fetches the author's contact and, if it has a picture URL, loads the picture into the
        // title icon. The avatar resource set earlier stays in place until the load succeeds.
        org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback listener = new org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback() {
            @Override
            public void onUserLoggedIn(IChatUser chatUser) {
                // Load user's profile picture
                String urlPicture = chatUser.getProfilePictureUrl();
                if (urlPicture != null && !urlPicture.isEmpty()) {
                    // The cast is needed because load() returns a RequestBuilder typed to
                    // Drawable, and placeholder() returns the builder typed as a generic request
                    // options object.
                    RequestBuilder<Drawable> requestBuilder = (RequestBuilder<Drawable>) Glide.with(requireContext())
                            .load(urlPicture)
                            .placeholder(R.drawable.ic_person_avatar);
                    // Returning false from both callbacks lets Glide continue its normal handling.
                    // onResourceReady is where the drawable reaches the view, since submit() has
                    // no view target.
                    requestBuilder.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                               Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    userIconView.setImageDrawable(resource);
                                    return false;
                                }
                            });
                    // submit() runs the request, circle-cropped, without binding it to an
                    // ImageView. The listener above is the only path from the result to
                    // userIconView.
                    requestBuilder.apply(RequestOptions.circleCropTransform()).submit();
                }
            }
            @Override
            public void onError(Exception exception) {
            }
        };
        ChatManager.getInstance().getContactsSynchronizer().fetchContact(userId, listener);
        TextView userDetailsView = dialog.findViewById(R.id.rating_description);
        userDetailsView.setText(note.isOwner ? R.string.owner_rating_dialog : R.string.user_rating_dialog);
        // The stats buttons only explain themselves by toast and change no state.
        overallRatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.click_rating_button, Toast.LENGTH_SHORT).show();
            }
        });
        followersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.click_user_followers_button, Toast.LENGTH_SHORT).show();
            }
        });
        upVoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.click_up_vote_button, Toast.LENGTH_SHORT).show();
            }
        });
        sideVoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.click_side_vote_button, Toast.LENGTH_SHORT).show();
            }
        });
        downVoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.click_down_vote_button, Toast.LENGTH_SHORT).show();
            }
        });
        blockedByUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.click_blocked_by_users_button, Toast.LENGTH_SHORT).show();
            }
        });

        MaterialButton followUser = dialog.findViewById(R.id.follow_user);
        followUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton blockUser = dialog.findViewById(R.id.block_user);
        blockUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
        MaterialButton reportUser = dialog.findViewById(R.id.report_user);
        reportUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        if (!note.isOwner) {
            // An existing follow or block starts selected, with both Selected and Initial set, so
            // an unchanged Confirm sends nothing.
            if (PersonBlockStore.isFollowing(getContext(), note.replyTo)) {
                followUserSelected = true;
                followUserInitial = true;
                followUser.setBackgroundColor(getResources().getColor(R.color.button_selected));
                followUser.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_check_black, 0, 0);
                Toast.makeText(DisplayNotesFragment.this.getContext(), DisplayNotesFragment.this.getResources().getString(R.string.following_all_posts_of)
                                + " " + note.author + " " + DisplayNotesFragment.this.getResources().getString(R.string.within_your_locality_range),
                        Toast.LENGTH_SHORT).show();
            }
            if (PersonBlockStore.isBlocked(getContext(), note.replyTo)) {
                blockSelected = true;
                blockSelectedInitial = true;
                blockUser.setBackgroundColor(getResources().getColor(R.color.button_selected));
                Toast.makeText(getContext(), new StringBuilder()
                                .append(getResources().getString(R.string.blocking_all_posts_of)).append(" ")
                                .append(note.author).toString(),
                        Toast.LENGTH_SHORT).show();
            }
            // reportSelected was just reset to false, so this toast appears exactly when the
            // author is neither followed nor blocked.
            if (!followUserSelected && !blockSelected && !reportSelected) {
                // neither followed nor blocked: tell the user about the default setting
                Toast.makeText(DisplayNotesFragment.this.getContext(), DisplayNotesFragment.this.getResources().getString(R.string.default_setting_receive_posts_followed_tags),
                        Toast.LENGTH_SHORT).show();
            }
            // Unfollowing lowers the shown count, never below 0. Following raises it and also
            // clears any selected block, lowering the blocked-by count, and any selected report.
            // Example: followers 12, blocked-by 3 with block selected → tap follow → 13 and 2.
            followUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followUserSelected) {
                        followUserSelected = false;
                        followUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                        followUser.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
                        Toast.makeText(DisplayNotesFragment.this.getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.unfollowing))
                                        .append(" ")
                                        .append(note.author).append(".").append(" ")
                                        .append(getResources().getString(R.string.still_receive_posts_followed_tags)).toString(),
                                Toast.LENGTH_SHORT).show();
                        // The value returned by decrementFollowCount is ignored. Only the field's
                        // drop by one matters, and the clamp below brings -1 back to 0.
                        decrementFollowCount();
                        if (followCount < 0) {
                            followCount = 0;
                        }
                        followersView.setText(Integer.toString(followCount));
                    } else {
                        followUserSelected = true;
                        followUser.setBackgroundColor(getResources().getColor(R.color.button_selected));
                        followUser.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_check_black, 0, 0);
                        Toast.makeText(DisplayNotesFragment.this.getContext(), DisplayNotesFragment.this.getResources().getString(R.string.following_all_posts_of)
                                        + " " + note.author + " " + DisplayNotesFragment.this.getResources().getString(R.string.within_your_locality_range),
                                Toast.LENGTH_SHORT).show();
                        followCount++;
                        followersView.setText(Integer.toString(followCount));
                        if (blockSelected) {
                            blockSelected = false;
                            blockUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                            blockCount--;
                            if (blockCount < 0) {
                                blockCount = 0;
                            }
                            blockedByUsers.setText(Integer.toString(blockCount));
                        }
                        if (reportSelected) {
                            reportSelected = false;
                            reportUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                        }
                    }
                }
            });
            // Unblocking lowers the blocked-by count, never below 0. Blocking raises it and clears
            // any selected follow, lowering the follower count. Report is left as it is.
            blockUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blockSelected) {
                        blockSelected = false;
                        blockUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.unblock)).append(" ")
                                        .append(note.author).append(".").append(" ")
                                        .append(getResources().getString(R.string.receive_posts_followed_tags)).toString(),
                                Toast.LENGTH_SHORT).show();
                        blockCount--;
                        if (blockCount < 0) {
                            blockCount = 0;
                        }
                        blockedByUsers.setText(Integer.toString(blockCount));
                    } else {
                        blockSelected = true;
                        blockUser.setBackgroundColor(getResources().getColor(R.color.button_selected));
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.block_all_posts_of)).append(" ")
                                        .append(note.author).toString(),
                                Toast.LENGTH_SHORT).show();
                        blockCount++;
                        blockedByUsers.setText(Integer.toString(blockCount));
                        if (followUserSelected) {
                            followUserSelected = false;
                            followUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                            followUser.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
                            decrementFollowCount();
                            if (followCount < 0) {
                                followCount = 0;
                            }
                            followersView.setText(Integer.toString(followCount));
                        }
                    }
                }
            });
            // Tapping the selected report button clears it. Selecting it clears any follow,
            // lowering the follower count, then opens the reason dialog with isReportPost false.
            // The flag itself is not set here.
            reportUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportSelected) {
                        reportSelected = false;
                        reportUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.will_not_report_user)).append(" ")
                                        .append(note.author).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getContext(), new StringBuilder()
                                        .append(getResources().getString(R.string.report_user)).append(" ")
                                        .append(note.author).toString(),
                                Toast.LENGTH_SHORT).show();
                        if (followUserSelected) {
                            followUserSelected = false;
                            followUser.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                            followUser.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
                            decrementFollowCount();
                            if (followCount < 0) {
                                followCount = 0;
                            }
                            followersView.setText(Integer.toString(followCount));
                        }
                        showReportReasonDialog(DisplayNotesFragment.this, reportUser, false);
                    }
                }
            });
        }
        else {
            // The owner cannot follow, block or report themselves, so those controls and their
            // description are hidden.
            followUser.setVisibility(View.GONE);
            blockUser.setVisibility(View.GONE);
            reportUser.setVisibility(View.GONE);
            TextView followDescription = dialog.findViewById(R.id.follow_description);
            followDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the value before the decrement. Example: followCount 2 → returns 2 and leaves 1.
     */
    public static int decrementFollowCount() {
        return followCount--;
    }

    /**
     * The button reads Unfollow when the tag already matches a followed tag and Follow otherwise.
     * The same choice is passed to toggleTag when the button is pressed.
     */
    public void showFollowDialog(String tag, Note note) {
        // offer to follow or unfollow this tag
        String actionLabel = getResources().getString(R.string.follow);
        boolean followAction = true;
        if (TagFilter.hasMatchingTag(requireContext(), tag)) {
            actionLabel = getResources().getString(R.string.unfollow);
            followAction = false;
        }
        final boolean follow = followAction;
        // A label entry loads its group record by label id. When no record is found, no dialog is
        // shown. Tags that are not label entries get the plain dialog in the else branch.
        if (LabelHelper.isValidLabelEntry(tag)) {
            String labelId = LabelHelper.getLabelId(tag);
            String labelName = LabelHelper.getLabelName(tag);
            RippleUtil.CompactRecord dbRecord = PostStore.loadGroup(requireContext(), labelId);
            if (dbRecord != null) {
                // descr is the label's rating from headline, or the "new" text when none is
                // available. It is used both in the title and on the overall rating button.
                String descr = LabelHelper.getRatingOrNew(dbRecord.headline);
                final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                        R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                builder.setIcon(R.drawable.ic_label_dark_grey);
                builder.setTitle(labelName + " - " + descr);
                builder.setView(R.layout.custom_label_info);
                builder.setPositiveButton(actionLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TagFilter.toggleTag(requireContext(), tag, follow, false);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.show();
                TextView labelRatingDescription = dialog.findViewById(R.id.label_rating_description);
                labelRatingDescription.setText(R.string.label_rating_dialog);
                labelRatingDescription.setVisibility(View.VISIBLE);
                TextView authorInfoView = dialog.findViewById(R.id.author_label_info);
                // Non-owners see the note author's role for the label. The owner sees their own
                // role, taken from dbRecord.target.
                String authorStatus = LabelHelper.describeRole(note.customLabelAuthorRole, dbRecord);
                String authorInfo = note.author + " is " + authorStatus + " of " + labelName;
                authorInfoView.setText(note.isOwner ? "You are " + LabelHelper.describeRole(dbRecord.target, dbRecord) + " of " + labelName : authorInfo);
                authorInfoView.setVisibility(View.VISIBLE);
                String canPost = LabelHelper.describeCanPost(requireContext(), tag);
                String postAudience = LabelHelper.describePostAudience(requireContext(), tag);
                String fullDescr = canPost + " " + postAudience;
                TextView postingInfoView = dialog.findViewById(R.id.posting_info);
                postingInfoView.setText(fullDescr);
                MaterialButton overallRatingView = dialog.findViewById(R.id.overall_rating);
                overallRatingView.setText(descr);
                overallRatingView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                overallRatingView.setVisibility(View.VISIBLE);
                MaterialButton upVoteView = dialog.findViewById(R.id.up_vote);
                upVoteView.setText(Integer.toString(0));
                upVoteView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                upVoteView.setVisibility(View.VISIBLE);
                MaterialButton sideVoteView = dialog.findViewById(R.id.side_vote);
                sideVoteView.setText(Integer.toString(0));
                sideVoteView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                sideVoteView.setVisibility(View.VISIBLE);
                MaterialButton downVoteView = dialog.findViewById(R.id.down_vote);
                downVoteView.setText(Integer.toString(0));
                downVoteView.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                downVoteView.setVisibility(View.VISIBLE);

                // headline uses the same layout as markerText: at least four comma-separated
                // parts, with parts 1 to 3 shown as the up, side and down counts.
                if (dbRecord.headline != null && !dbRecord.headline.isEmpty()) {
                    String[] parts = dbRecord.headline.split(",");
                    if (parts.length >= 4) {
                        if (!parts[1].isEmpty()) {
                            upVoteView.setText(parts[1]);
                        }
                        if (!parts[2].isEmpty()) {
                            sideVoteView.setText(parts[2]);
                        }
                        if (!parts[3].isEmpty()) {
                            downVoteView.setText(parts[3]);
                        }
                    }
                }
                // The label's rating buttons only explain themselves by toast.
                overallRatingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(requireContext(),
                                R.string.click_label_rating_button, Toast.LENGTH_SHORT).show();
                    }
                });
                upVoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(requireContext(),
                                R.string.click_label_up_vote_button, Toast.LENGTH_SHORT).show();
                    }
                });
                sideVoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(requireContext(),
                                R.string.click_label_side_vote_button, Toast.LENGTH_SHORT).show();
                    }
                });
                downVoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(requireContext(),
                                R.string.click_label_down_vote_button, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
        else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            builder.setIcon(R.drawable.ic_label_dark_grey);
            builder.setTitle(tag);
            builder.setView(R.layout.custom_label_info);
            builder.setPositiveButton(actionLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TagFilter.toggleTag(requireContext(), tag, follow, false);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.show();
            // Plain tags show a fixed text: the user-can-post label followed by the all-audience
            // text.
            String canPost = requireContext().getResources().getString(R.string.user_can_post_label);
            String fullDescr = canPost + " " + requireContext().getResources().getString(R.string.post_audience_all);
            TextView postingInfoView = dialog.findViewById(R.id.posting_info);
            postingInfoView.setText(fullDescr);
        }
    }

    @Override
    public void onTagClick(int notePosition, Note note, String tag) {
        // A label tag is loaded first, and the dialog opens only from onLabelReady. On a load
        // error nothing is shown. Other tags open the dialog at once.
        if (LabelHelper.isValidLabelEntry(tag)) {
            String labelId = LabelHelper.getLabelId(tag);
            String labelName = LabelHelper.getLabelName(tag);
            LabelHelper.LabelListener labelListener = new LabelHelper.LabelListener() {
                @Override
                public void onLabelReady(String cacheKey) {
                    showFollowDialog(tag, note);
                }

                @Override
                public void onLabelError(String errorMessage) {
                }
            };
            LabelHelper.loadLabel(requireContext(), labelId, labelListener);
        }
        else {
            showFollowDialog(tag, note);
        }
    }

    /**
     * The query is stored in the static field, even though it is written through this, so that
     * reloadNotesList reapplies it to the next adapter. The filtering itself is left to the
     * adapter's filter.
     */
    public void applySearchFilter(String query) {
        // Relay the query to the adapter
        this.searchQuery = query;
        adapter.filter.filter(query);
    }

    /**
     * Opens the post's report chat: the existing group when one is recorded, otherwise a new
     * "report" group built from the stored member list, with the user added if missing.
     */
    @Override
    public void onReport(int notePosition, Note note) {

        if (!ensureUserLoggedIn()) {
            return;
        }

        ChatManager.getInstance().getContactsSynchronizer().SyncContactData(note.replyTo);

        // The group is named after the note's voteInfo in both branches.
        String capturedGroupName = note.voteInfo;

        RippleUtil.FullRecord info = PostStore.loadPostData(getContext(), note.objectId);
        // When extraCount (report_group_set) is 1, the existing group in extraLabel is opened. Otherwise a report
        // group is created from the stored member list.
        if (info.extraCount == 1) {
            GroupChatHelper.openGroupChat(getContext(), info.extraLabel, capturedGroupName, null, null);
        }
        else {
            String groupmembersList;
            String currUserId = ChatManager.getInstance().getLoggedUser().getId();
            groupmembersList = info.notesBefore;
            // The current user is put in front when their id is not in the list. This is a
            // substring check, so an id that appears inside a longer id counts as present.
            if (!groupmembersList.contains(currUserId)) {
                groupmembersList = currUserId + "," + groupmembersList;
            }
            int objectId = note.objectId;
            String capturedKey = note.imageUrl;
            String capturedUtilData = note.voteInfo;
            String capturedCallback = "REPLY-REPORT";
            // A map keyed by user id removes duplicate entries and skips empty ones. Example:
            // "a,,b,a" → {a, b}.
            HashMap<String, Integer> allMembers = new HashMap<>();
            String[] parts = groupmembersList.split(",");
            for (String uid : parts) {
                if (!uid.isEmpty()) {
                    allMembers.put(uid, 1);
                }
            }
            ReportGroupCallback reportGroupCallback =
                    new ReportGroupCallback(getContext(), objectId, capturedUtilData,
                            capturedCallback, note);
            // The group gets the note's imageUrl as its image value and the type "report".
            // ReportGroupCallback receives the object id, voteInfo, "REPLY-REPORT" and the note.
            ChatManager.getInstance().getGroupsSyncronizer().createChatGroup(capturedGroupName, allMembers, capturedKey, "report", reportGroupCallback);
        }

        // The no-network warning comes after the open or create call, which has already been made.
        if (AppPreferences.getNetworkStatus(getContext()) == 0) {
            Toast.makeText(getContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First tries to restore a user serialized to a file when ChatManager has none. A restored
     * user counts as logged in. If none exists, the user sees a toast and the login screen and
     * false is returned, so the callers return early.
     */
    public final boolean ensureUserLoggedIn() {
        if (!ChatManager.getInstance().isUserLogged()) {
            IChatUser loggedUser = (IChatUser) IOUtils.getObjectFromFile(getContext(),
                    "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if (loggedUser != null) {
                ChatManager.getInstance().setLoggedUser(loggedUser);
            }
            else {
                Toast.makeText(getContext(), getResources().getString(R.string.user_not_logged_in), Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), AuthenticationActivity.class));
                return false;
            }
        }
        return true;
    }

    /**
     * An inner class, so onReceive can call this fragment's methods and read its adapter directly.
     */
    public class NotesUpdateReceiver extends BroadcastReceiver {

        public NotesUpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // New notes are installed at once only when isNotesEmpty allows it. Otherwise an
            // update button is requested instead of replacing the rows the user may be reading.
            if (intent.getAction().equals(UpdatesForegroundService.UPDATE_NOTES_ACTION) ||
                intent.getAction().equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION)) {
                if (isNotesEmpty(DisplayNotesFragment.this)) {
                    reloadNotesList();
                }
                else {
                    // show the update button
                    sendUpdateButtonVisibility(true);
                }
            } else if ((intent.getAction().equals(PostStore.onlineDeleteUpdateAction)) ||
                    (intent.getAction().equals(CleanupJob.TTL_DELETE_UPDATE_ACTION))) {
                // Removes only the first visible row whose currVersionId matches, then stops.
                // notifyItemRangeChanged rebinds the rows that shifted up. The row is removed from
                // visibleNotes only, not from allNotes.
                final String oid = intent.getStringExtra("curr_version_id");
                boolean isFound = false;
                int i = 0;
                for (i = 0; i < adapter.visibleNotes.size(); i++) {
                    Note note = adapter.visibleNotes.get(i);
                    if (note != null) {
                        if (oid.equals(note.currVersionId)) {
                            adapter.visibleNotes.remove(i);
                            adapter.notifyItemRemoved(i);
                            adapter.notifyItemRangeChanged(i, adapter.visibleNotes.size());
                            isFound = true;
                            break;
                        }
                    }
                }
                // The empty state is updated only when a row was actually removed.
                if (isFound) {
                    updateEmptyState((adapter.visibleNotes != null) ? adapter.visibleNotes.size() : 0);
                }
            } else if (intent.getAction().equals(UpdatesForegroundService.FORCE_UPDATE_NOTES_ACTION) ||
                    intent.getAction().equals(LocationPrefs.LOCATION_PERMISSION_CHANGED)) {
                reloadNotesList();
            } else if ((intent.getAction().equals(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION))
                    || (intent.getAction().equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION)) ||
                    (intent.getAction().equals(ChatTabFragment.votesUpdateAction)) ||
                    (intent.getAction().equals(LabelHelper.ratingChangedAction)) ||
                    (intent.getAction().equals(RatingUpdater.ratingRefreshAction))) {
                // Ratings are refreshed in place first. The list is reloaded or the update button
                // is requested only when storage no longer matches the visible rows.
                syncNoteRatings();
                if (!isListStale(DisplayNotesFragment.this)) {
                    return;
                }
                if (isNotesEmpty(DisplayNotesFragment.this)) {
                    reloadNotesList();
                }
                else {
                    // show the update button
                    sendUpdateButtonVisibility(true);
                }
            } else if (intent.getAction().equals(PersonBlockStore.followActionName)) {
                // Rebinds the author's non-owned rows so they can show the new follow state, then
                // applies the same stale check as above.
                String personId = intent.getStringExtra("follow_person_id");
                for (int i = 0; i < adapter.visibleNotes.size(); i++) {
                    Note note = adapter.visibleNotes.get(i);
                    if ((note != null) && !note.isOwner) {
                        if (note.replyTo.equals(personId)) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
                if (!isListStale(DisplayNotesFragment.this)) {
                    return;
                }
                if (isNotesEmpty(DisplayNotesFragment.this)) {
                    reloadNotesList();
                }
                else {
                    // show the update button
                    sendUpdateButtonVisibility(true);
                }
            } else {
                // Any action not handled above is ignored unless it is one of the two block
                // actions.
                boolean blockingCase = intent.getAction().equals(PersonBlockStore.blockActionName);
                boolean blockedByCase = intent.getAction().equals(PersonBlockStore.blockedByActionName);
                if (!(blockingCase || blockedByCase)) {
                    return;
                }
                final String personId;
                if (blockingCase) {
                    personId = intent.getStringExtra("blocked_person_id");
                }
                else {
                    // For the blocked-by case the extra may hold several ids. A row matches when
                    // its author id appears anywhere in that string.
                    personId = intent.getStringExtra("blocked_by_persons_ids");
                }
                int i;
                // Iterates from the end, so removing row i never shifts the rows still to be
                // visited. Example: rows 5 and 2 match → 5 is removed first, and 2 keeps its
                // index.
                for (i = adapter.visibleNotes.size() - 1; i >= 0; i--) {
                    Note note = adapter.visibleNotes.get(i);
                    boolean eval = false;
                    if (blockingCase) {
                        eval = ((note != null) && !note.isOwner && note.replyTo.equals(personId));
                    }
                    else {
                        eval = ((note != null) && personId != null && !personId.isEmpty()  && !note.isOwner &&
                                personId.contains(note.replyTo));
                    }
                    if (eval) {
                        adapter.visibleNotes.remove(i);
                        adapter.notifyItemRemoved(i);
                        adapter.notifyItemRangeChanged(i, adapter.visibleNotes.size());
                    }
                }
                if (isListStale(DisplayNotesFragment.this)) {
                    if (isNotesEmpty(DisplayNotesFragment.this)) {
                        reloadNotesList();
                    }
                    else {
                        // show the update button
                        sendUpdateButtonVisibility(true);
                    }
                }
                // Runs after the visible rows are removed and the stale check is done. A null or
                // empty id queues nothing.
                scheduleBlockingJob(DisplayNotesFragment.this, personId);
            }
        }
    }

    public static void scheduleBlockingJob(DisplayNotesFragment displayNotesFragment, String personId) {
        // No job is queued for a null or empty person id.
        if (personId != null && !personId.isEmpty()) {
            // queue a blocking job; a pending one keeps its own ids and runs too
            AppPreferences.getJobManager().addJobInBackground(new BlockingJob(personId, "BLOCKING_JOB"));
        }
    }

    /**
     * Returns false when any visible note is flagged, or when the list is scrolled past its first
     * item. It returns true when nothing has been installed yet, when the visible list is empty,
     * or when the list is at the top with nothing flagged. Example: three notes, none flagged,
     * first fully visible item 0 → true, so the callers reload at once. A NO_POSITION result of -1
     * also gives true.
     */
    public static boolean isNotesEmpty(DisplayNotesFragment displayNotesFragment) {
        if (displayNotesFragment.notes != null && displayNotesFragment.adapter.visibleNotes.size() != 0) {
            for (int i = 0; i < displayNotesFragment.adapter.visibleNotes.size(); i++) {
                Note item = displayNotesFragment.adapter.visibleNotes.get(i);
                if (item != null && item.flagged) {
                    return false;
                }
            }
            // When layoutManager.findFirstCompletelyVisibleItemPosition() is positive, the list is
            // treated as non-empty even with nothing flagged.
            if (displayNotesFragment.layoutManager.findFirstCompletelyVisibleItemPosition() > 0){
                return false;
            }
        }
        return true;
    }

    /**
     * As a side effect this always refreshes fetchedNotes from PostStore. The list counts as stale
     * when nothing has been installed yet or when the stored list no longer equals the visible
     * one, element by element.
     */
    public static boolean isListStale(DisplayNotesFragment displayNotesFragment) {
        displayNotesFragment.fetchedNotes = PostStore.getPendingPosts(displayNotesFragment.getContext());
        if (displayNotesFragment.notes == null) {
            return true;
        }
        if (!displayNotesFragment.fetchedNotes.equals(displayNotesFragment.adapter.visibleNotes)) {
            return true;
        }
        return false;
    }

    private void shareAppInfo () {
        // The invite screen opens only for a logged-in user with a non-null user object. Otherwise
        // the tap does nothing.
        if (ChatManager.getInstance().isUserLogged()) {
            IChatUser chatUser = ChatManager.getInstance().getLoggedUser();
            if (chatUser != null) {
                String userId = chatUser.getId();
                Intent intent = new Intent(getActivity(), EarnPointsMemberActivity.class);
                intent.putExtra("owner_user_id", userId);
                intent.putExtra("title", getResources().getString(R.string.action_invite));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                        R.anim.move_left_out_activity);
            }
        }
    }

    /**
     * Static, with the fragment passed in. Both listeners receive the fragment, whether this is a
     * post report, and the button that started it. After show, the text field is stored in
     * reportInputView and prefilled with the last reason, if there is one.
     */
    public static void showReportReasonDialog(DisplayNotesFragment displayNotesFragment,
                                              final MaterialButton reportUser, boolean isReportPost) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(displayNotesFragment.requireContext(),
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_report_grey);
        builder.setTitle(displayNotesFragment.getResources().getString(R.string.report_reason));
        builder.setView(R.layout.report_reason);
        builder.setNegativeButton(displayNotesFragment.getResources().getString(R.string.cancel),
                new ReportReasonCancelListener(displayNotesFragment, isReportPost, reportUser));
        builder.setPositiveButton(displayNotesFragment.getResources().getString(R.string.set),
                new ReportReasonOkListener(displayNotesFragment, isReportPost, reportUser));
        AlertDialog dialog = builder.show();
        // Assigned after show, because the custom view's fields exist only once the dialog is
        // showing.
        reportInputView = dialog.findViewById(R.id.report_input);
        if (reportReason != null && !reportReason.isEmpty()) {
            reportInputView.setText(reportReason);
        }
    }

    /**
     * Display modes supported by the RecyclerView.
     */
    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * The same key is written in onSaveInstanceState and read in onCreateView, so the two must
     * match.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * The number of columns in grid mode.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Listener of a label rating transaction: gives the transaction this fragment's context.
     */
    public static class RatingCallback implements PubSubHelper.MetaListener {
        /**
         * Holds the fragment so the listener can reach its context. The listener keeps the
         * fragment reachable for as long as the transaction holds it.
         */
        public final DisplayNotesFragment fragment;

        public RatingCallback(DisplayNotesFragment fragment) {
            this.fragment = fragment;
        }
    }
}
