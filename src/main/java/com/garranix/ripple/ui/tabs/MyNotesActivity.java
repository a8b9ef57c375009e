/*
 * Lists the signed-in user's own shared posts and lets them edit, re-post, close, delete, share,
 * hear read aloud, and inspect author and label ratings. loadNotes turns PostStore's active shared
 * post ids into Note objects and builds a new NoteListAdapter only when that list differs from
 * what the adapter shows. refreshNoteVotes updates rating and title fields of the rows already on
 * screen, matched by currVersionId. NotesReceiver is registered in onResume and unregistered in
 * onPause, and routes local broadcasts to one of those two methods. The updates service is bound
 * in onStart and unbound in onStop. The static searchQuery is reapplied to every rebuilt adapter.
 */
package com.garranix.ripple.ui.tabs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garranix.ripple.R;
import com.garranix.ripple.jobs.CleanupJob;
import com.garranix.ripple.service.UpdatesForegroundService;

import app.label.LabelHelper;
import app.label.TagFilter;
import app.ui.listeners.ChatTabFragment;
import app.ui.listeners.Note;
import app.ui.listeners.NoteDeleteDialogListener;
import app.ui.listeners.NoteListAdapter;
import app.ui.listeners.MyNotesCancelListener;
import app.ui.listeners.MyNotesDismissListener;
import app.ui.listeners.NoteUpdateDialogListener;
import app.ripple.profile.OwnerStatusStore;
import app.data.store.PostStore;
import app.cache.RippleUtil;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import app.speech.SpeechHelper;
import app.rating.RatingUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;

/**
 * Receives every row callback from NoteListAdapter through NoteActionListener. loadNotes creates
 * each adapter with this activity as its listener, so a rebuilt adapter keeps reporting here.
 */
public class MyNotesActivity
        extends AppCompatActivity
        implements NoteListAdapter.NoteActionListener
{

    // The possible LayoutManager types
    public enum LayoutManagerType {
        /**
         * Written to the instance state under "layoutManager" by onSaveInstanceState and read back
         * in onCreate. GRID gives a two-column GridLayoutManager and LINEAR gives a vertical list.
         */
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    public RecyclerView recyclerView;
    public NoteListAdapter adapter;
    /**
     * Declared as LinearLayoutManager so it can also hold the GridLayoutManager chosen in
     * onCreate, because GridLayoutManager extends LinearLayoutManager.
     */
    public LinearLayoutManager layoutManager;
    public LayoutManagerType layoutManagerType;
    /**
     * Static, so the last text typed into the SearchView outlives an adapter rebuild and this
     * activity instance. loadNotes filters each new adapter again when the query is non-empty.
     */
    public static String searchQuery;
    /**
     * Set true in onServiceConnected, and false when the connection drops or in onStop after an
     * unbind.
     */
    public boolean isServiceBound = false;
    /**
     * Holds the result of bindService from onStart. onStop unbinds only when this is true, which
     * keeps each unbindService paired with a successful bind.
     */
    private boolean bindRequested = false;

    // The notes currently shown and the most recently loaded notes.
    public ArrayList<Note> notes = null;
    /**
     * notes stays null until the first load and then refers to the same list object as allNotes at
     * the last adapter rebuild. The adapter keeps its own copies in visibleNotes and allNotes, so
     * filtering never changes these fields.
     */
    public ArrayList<Note> allNotes = null;

    public FloatingActionButton fab = null;

    // Handle the binding to the backend service
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder is cast to UpdatesForegroundService.LocalBinder, so this connection only
            // suits the bind made in onStart to that service.
            UpdatesForegroundService.LocalBinder binder = (UpdatesForegroundService.LocalBinder) service;
            UpdatesForegroundService backendService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reached when a live connection is lost. An explicit unbind does not call this, so
            // onStop resets the flag itself.
            isServiceBound = false;
        }
    };

    /*
     * Lifecycle setup for the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setDefaultNightMode applies to the whole app process, not just this screen. It is set
        // before setContentView, so the layout is inflated in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_my_notes);

        // Set the main toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        // Enabling home-as-up produces the android.R.id.home item that onOptionsItemSelected turns
        // into a back press.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Create a new note
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Its only possible to post notes if there is an applicable label.
                if (!TagFilter.getTagSelections(getApplicationContext()).isEmpty())
                {
                    Toast.makeText(getApplicationContext(), R.string.post_message_to_locality, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MyNotesActivity.this, EditNoteActivity.class);
                    // A new post carries only type NEW_NOTE and no object_id, unlike the EDIT and
                    // RE-POST paths in onAction.
                    intent.putExtra("type", "NEW_NOTE");
                    startActivity(intent);
                    // The slide-in animation here is reversed in onBackPressed, so the editor and
                    // this list slide in opposite directions.
                    overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                }
                else
                {
                    // With no tag selections the editor is not opened at all. The toast text
                    // depends on whether LocationPrefs has a range filter set.
                    if (LocationPrefs.hasRangeFilter())
                        Toast.makeText(getApplicationContext(), R.string.cannot_post_message_restricted_locality, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), R.string.cannot_post_message_to_locality, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Setup the recycler view to populate with the notes.
        recyclerView = findViewById(R.id.mRecyclerView);
        // Change animations are turned off so that notifyItemChanged from refreshNoteVotes rebinds
        // a row in place without a cross-fade. The cast relies on the RecyclerView's default
        // animator, which is a SimpleItemAnimator.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) Objects.requireNonNull(animator)).setSupportsChangeAnimations(false);

        // Defaults used on a fresh start. They are replaced below when a saved state carries a
        // layout type.
        layoutManager = new LinearLayoutManager(MyNotesActivity.this, RecyclerView.VERTICAL, false);
        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes this key, so a recreated activity gets back the
            // grid or list mode it had before.
            layoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }

        // Set the layout mnager type for the recycler view.
        LayoutManagerType layoutManagerType = this.layoutManagerType;
        int scrollPosition = 0;
        // On a newly inflated RecyclerView no layout manager is attached yet, so scrollPosition
        // stays 0. The cast also holds for a grid, because GridLayoutManager is a
        // LinearLayoutManager.
        if (recyclerView.getLayoutManager() != null)
        {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        // For example, a rotation while in grid mode restores GRID_LAYOUT_MANAGER and yields a
        // two-column grid. Any other value falls back to the vertical list.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                layoutManager = new GridLayoutManager(MyNotesActivity.this, 2);
                this.layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                layoutManager = new LinearLayoutManager(MyNotesActivity.this, RecyclerView.VERTICAL, false);
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                layoutManager = new LinearLayoutManager(MyNotesActivity.this, RecyclerView.VERTICAL, false);
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        // This first call always creates the adapter, because notes is still null. onResume calls
        // loadNotes again, and that second call only rebuilds the adapter if the list changed in
        // between.
        loadNotes();

        // Create the receiver for updates.
        receiver = new NotesReceiver();
    }

    // Load the notes.
    public final void loadNotes()
    {
        System.currentTimeMillis();

        // A fresh list is built on every call, so the comparison with the adapter's visible list
        // below sees any added, removed or changed post.
        allNotes = new ArrayList<>();
        try {
            // Only the keys of the returned map are used. Each id becomes a Note positioned
            // against LocationPrefs.lastFixedLocation, and ids for which buildNoteView returns
            // null are skipped. The list order follows the HashMap's iteration order.
            HashMap<Integer, String> records = PostStore.getActiveSharedPosts(getApplicationContext());
            Iterator it = records.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<Integer, String> pair = (HashMap.Entry) it.next();
                Note note = PostStore.buildNoteView(getApplicationContext(), pair.getKey(), LocationPrefs.lastFixedLocation);
                if (note != null) {
                    allNotes.add(note);
                }
            }
        }
        catch (Exception ex)
        {
            // Ignore errors while loading the notes.
        }

        // If an exception stops the loop above, the notes built before it stay in allNotes and are
        // still displayed.
        if (allNotes != null)
        {
            // notes == null is tested first, so the adapter, still null on the first call, is
            // never dereferenced then. Otherwise the new list is compared with the adapter's
            // visible list through List.equals, which means Note.equals. When a search filter
            // hides some rows, the two lists differ and the adapter is rebuilt.
            if (notes == null || !allNotes.equals(adapter.visibleNotes))
            {
                notes = allNotes;
                // Setup the adapter and display the data.
                adapter = new NoteListAdapter(new ArrayList<>(), MyNotesActivity.this);
                adapter.visibleNotes.addAll(notes);
                adapter.allNotes.addAll(notes);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);

                // Reapplies the stored search text to the new adapter, so a rebuild does not drop
                // an active filter. A null or empty query shows every note.
                if (searchQuery != null && !searchQuery.equalsIgnoreCase(""))
                    adapter.filter.filter(searchQuery);

                // show() makes the button visible, and setFabVisible slides it back if the scroll
                // behaviour had moved it off screen.
                fab.show();
                setFabVisible(fab, true);
            }
        }
    }

    /**
     * Dispatches a row button by its operation string, compared ignoring case. If the user is not
     * logged in, checkUserLogged shows the login prompt and nothing else happens. An unknown
     * operation does nothing.
     */
    @Override
    public void onAction(int position, Note note, String operation) {
        if (checkUserLogged())
        {
            if (operation.equalsIgnoreCase("EDIT") || operation.equalsIgnoreCase("RE-POST")) {
                Intent intent;
                // Type 2 is a service post.
                if (note.type == 2)
                {
                    // Posting a service - host own services
                    intent = new Intent(MyNotesActivity.this, EditServicesProfile.class);
                }
                else {
                    // Posting a note - goes via tags
                    if (!TagFilter.getTagSelections(getApplicationContext()).isEmpty())
                    {
                        // The EDIT or RE-POST operation is forwarded unchanged as the type extra,
                        // together with the post's object_id.
                        intent = new Intent(MyNotesActivity.this, EditNoteActivity.class);
                        intent.putExtra("type", operation);
                        intent.putExtra("object_id", note.objectId);
                    }
                    else
                    {
                        if (LocationPrefs.hasRangeFilter())
                            Toast.makeText(getApplicationContext(), R.string.cannot_post_message_restricted_locality, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), R.string.cannot_post_message_to_locality, Toast.LENGTH_LONG).show();
                        // Returns before startActivity, because no intent was built when no tag is
                        // selected.
                        return;
                    }
                }
                // The service branch reaches this point with no extras and without the
                // tag-selection check.
                startActivity(intent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            } else if (operation.equalsIgnoreCase("CANCEL")) {
                // Close the note.
                int objectId = note.objectId;
                String messageBody = getString(R.string.note_confirm_dialog_remove_message_label);
                AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(MyNotesActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                alertDialogBuilder.setIcon(R.drawable.ic_cancel_dark_grey);
                alertDialogBuilder.setTitle(getString(R.string.note_confirm_dialog_remove_title_label));
                alertDialogBuilder.setMessage(messageBody);
                // Nothing changes until a button is pressed. Yes passes the post id and row
                // position to NoteUpdateDialogListener, and No goes to MyNotesCancelListener.
                alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new NoteUpdateDialogListener(MyNotesActivity.this, objectId, position));
                alertDialogBuilder.setNegativeButton(getString(android.R.string.no), new MyNotesCancelListener(MyNotesActivity.this));
                alertDialogBuilder.show();
            }
            else if (operation.equalsIgnoreCase("DELETE"))
            {
                // A post counts as active while the current time is at or before its parsed ttl.
                // For example, a ttl of 1000 ms and a current time of 999 ms give active, so the
                // dialog uses the stop-sharing wording. At 1001 ms it uses the plain delete
                // wording.
                boolean active = System.currentTimeMillis() <= RippleUtil.parseTimestamp(note.ttl);
                // Delete the note.
                int objectId = note.objectId;
                String messageBody;
                if (active)
                    messageBody = getString(R.string.note_confirm_dialog_stop_sharing_delete_message_label);
                else
                    messageBody = getString(R.string.note_confirm_dialog_delete_message_label);
                AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(MyNotesActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                alertDialogBuilder.setIcon(R.drawable.ic_delete_dark_grey);
                alertDialogBuilder.setTitle(getString(R.string.note_confirm_dialog_delete_title_label));
                alertDialogBuilder.setMessage(messageBody);
                // As with closing, the delete runs only in NoteDeleteDialogListener after Yes.
                // That listener receives the id and the adapter position.
                alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new NoteDeleteDialogListener(MyNotesActivity.this, objectId, position));
                alertDialogBuilder.setNegativeButton(getString(android.R.string.no), new MyNotesDismissListener(MyNotesActivity.this));
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Renders the tapped card into a bitmap and saves it through RippleUtil.saveShareImage. The
     * resulting content Uri is then offered to other apps with ACTION_SEND. When no Uri comes
     * back, nothing is shown.
     */
    @Override
    public void onShare(int position, Note note, MaterialCardView view) {
        // Take a screen shot and send it out.
        Bitmap bitmap = RippleUtil.captureView(view);
        Uri uri = RippleUtil.saveShareImage(getApplicationContext(), bitmap);
        if (uri != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Gives the chosen receiving app read access to the content Uri.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the content resolver for that Uri, so the chooser lists
            // apps that accept that image type.
            sendIntent.setDataAndType(uri, getContentResolver().getType(uri));
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message));
            // createChooser makes the system show an app picker each time rather than reusing a
            // default app.
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getString(R.string.share_title)));
        }
    }

    @Override
    public void onNoteClick(int position, Note note) {
    }

    /**
     * For a valid label entry, the label is loaded first and the dialog opens from onLabelReady,
     * so it can appear after a delay. If onLabelError is called, no dialog opens. Any other tag
     * opens the plain dialog at once.
     */
    @Override
    public void onTagClick(int position, Note note, String label) {
        // Get the entry to display.
        if (LabelHelper.isValidLabelEntry(label))
        {
            String labelId = LabelHelper.getLabelId(label);
            LabelHelper.getLabelName(label);

            // Make sure we have a label name.
            LabelHelper.loadLabel(getApplicationContext(), labelId, new LabelHelper.LabelListener() {
                @Override
                public void onLabelReady(String name) {
                    showLabelDialog(label, note);
                }
                @Override
                public void onLabelError(String message) {
                }
            });
        }
        else
        {
            showLabelDialog(label, note);
        }
    }

    /**
     * Shows the vote counts for the user's own post. Each vote button only explains that the owner
     * cannot rate the post, and the positive button opens the editor for it.
     */
    @Override
    public void onVoteInfo(int position, Note note) {
        if (checkUserLogged())
        {
            AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(MyNotesActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            alertDialogBuilder.setIcon(R.drawable.ripple_splash);
            alertDialogBuilder.setTitle(getResources().getString(R.string.owner_vote_title));
            alertDialogBuilder.setView(R.layout.voting_options);
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Runs the same tag-selection check as the new-post button, so editing from
                    // this dialog is refused in the same cases.
                    if (!TagFilter.getTagSelections(getApplicationContext()).isEmpty())
                    {
                        Intent intent = new Intent(MyNotesActivity.this, EditNoteActivity.class);
                        intent.putExtra("type", "EDIT");
                        intent.putExtra("object_id", note.objectId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                    }
                    else
                    {
                        if (LocationPrefs.hasRangeFilter())
                            Toast.makeText(getApplicationContext(), R.string.cannot_post_message_restricted_locality, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), R.string.cannot_post_message_to_locality, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Views from the custom layout are looked up after show(), because the dialog inflates
            // setView content only when it is shown. Before that, findViewById would find nothing.
            AlertDialog alertDialog = alertDialogBuilder.show();
            TextView description = alertDialog.findViewById(R.id.vote_description);
            // If firstButtonAction is null, the description keeps the layout's own text. EDIT
            // selects the edit wording, and any other value selects the re-post wording.
            if (note.firstButtonAction != null)
            {
                if (note.firstButtonAction.equalsIgnoreCase("EDIT"))
                    description.setText(R.string.owner_vote_edit_description);
                else
                    description.setText(R.string.owner_vote_repost_description);
            }

            MaterialButton upVoteButton = alertDialog.findViewById(R.id.up_vote);
            // Each count starts at 0 and is replaced below only by a non-empty stored value.
            upVoteButton.setText(Integer.toString(0));
            upVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton sideVoteButton = alertDialog.findViewById(R.id.side_vote);
            sideVoteButton.setText(Integer.toString(0));
            sideVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton downVoteButton = alertDialog.findViewById(R.id.down_vote);
            downVoteButton.setText(Integer.toString(0));
            downVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            TextView issueView = alertDialog.findViewById(R.id.raise_issue);
            LinearLayout issueLayout = alertDialog.findViewById(R.id.issue_controls);

            // Read the current vote counts for this note.
            RippleUtil.FullRecord summaryData = PostStore.loadPostData(getApplicationContext(), note.objectId);
            if (summaryData.iconName != null && !summaryData.iconName.isEmpty()) {
                String[] values = summaryData.iconName.split(",");
                if (values.length >= 3) {
                    if (!values[0].isEmpty())
                        upVoteButton.setText(values[0]);

                    if (!values[1].isEmpty())
                        sideVoteButton.setText(values[1]);

                    if (!values[2].isEmpty())
                        downVoteButton.setText(values[2]);
                }
            }

            // All three vote buttons respond only with the cannot-rate toast, so no vote is
            // recorded from this screen.
            upVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
                }
            });
            sideVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
                }
            });
            downVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
                }
            });
            // Issue reporting is hidden in this dialog.
            issueView.setVisibility(View.GONE);
            issueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts as a toggle. A tap while speech is playing stops it. Otherwise it speaks a tags heading
     * and each tag label, then a title heading with voteInfo, then a content heading with content.
     */
    @Override
    public void onRead(int position, Note note, MaterialCardView view) {
        if (SpeechHelper.isSpeaking())
        {
            SpeechHelper.stop();
        }
        else
        {
            // Nothing is spoken unless both voteInfo and content are non-empty. In that case
            // labels must be non-null, because it is split on commas.
            if (note.voteInfo != null && !note.voteInfo.isEmpty() &&
                    note.content != null && !note.content.isEmpty()) {
                String[] tags = note.labels.split(",");

                SpeechHelper.speak(getApplicationContext(), getResources().getString(R.string.tags));
                for (String tag : tags) {
                    tag = tag.trim();
                    // Each tag is trimmed before its label is extracted, so "a, b" yields the same
                    // labels as "a,b".
                    String label = TagFilter.extractTagLabel(tag);
                    SpeechHelper.speak(getApplicationContext(), label);
                }
                SpeechHelper.speak(getApplicationContext(), getResources().getString(R.string.title));
                SpeechHelper.speak(getApplicationContext(), note.voteInfo);
                SpeechHelper.speak(getApplicationContext(), getResources().getString(R.string.content));
                SpeechHelper.speak(getApplicationContext(), note.content);
            }
        }
    }

    /**
     * Shows the post author's profile summary: avatar, status, rating and counts. The follow,
     * block and report controls are hidden. Content arrives in stages: local values first, then
     * asynchronous picture and follower data.
     */
    @Override
    public void onFollow(int position, Note note) {
        if (checkUserLogged())
        {
            // Inflated with a null parent because it becomes the dialog's custom title view rather
            // than part of the activity layout.
            View titleView = LayoutInflater.from(MyNotesActivity.this).inflate(R.layout.rating_title, null);
            ImageView picture = titleView.findViewById(R.id.user_picture);
            picture.setImageResource(R.drawable.ic_person_avatar);
            ImageView status = titleView.findViewById(R.id.user_status);
            OwnerStatusStore.showOwnerStatus(getApplicationContext(), true, note.replyTo, status, true, true, null);
            TextView titleText = titleView.findViewById(R.id.title_user_details);
            // The title reads author and rating joined by " - ". For example, author "A" with
            // rating "4" gives "A - 4".
            titleText.setText(note.author + " - " +note.userRating);

            AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog).setCustomTitle(titleView).setView(R.layout.user_rating);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // The dialog is shown first so that its inflated views can be found. The asynchronous
            // lookups below then update those views in place.
            AlertDialog alertDialog = alertDialogBuilder.show();

            // The author's contact is fetched asynchronously. When it carries a non-empty picture
            // URL, Glide loads it circle-cropped, and the listener puts the result into the title
            // image. Returning false from the listener keeps Glide's normal handling. On error or
            // with no URL, the default avatar stays.
            ChatManager.getInstance().getContactsSynchronizer().fetchContact(note.replyTo, new org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback() {
                @Override
                public void onUserLoggedIn(IChatUser user) {
                    String pictureURL = user.getProfilePictureUrl();
                    if (pictureURL != null && !pictureURL.isEmpty()) {
                        RequestBuilder<Drawable> tb = Glide.with(getApplicationContext()).load(pictureURL).placeholder(R.drawable.ic_person_avatar);
                        tb.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean first) {
                                picture.setImageDrawable(resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
                                return false;
                            }
                        });
                        tb.apply(RequestOptions.circleCropTransform()).submit();
                    }
                }
                @Override
                public void onError(Exception e) {

                }
            });

            // Picks the owner wording when the note belongs to the current user, and the user
            // wording otherwise.
            TextView description = alertDialog.findViewById(R.id.rating_description);
            if (note.isOwner) {
                description.setText(R.string.owner_rating_dialog);
            } else {
                description.setText(R.string.user_rating_dialog);
            }

            MaterialButton userRatingButton = alertDialog.findViewById(R.id.overall_rating);
            userRatingButton.setText(note.userRating);
            userRatingButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton followersButton = alertDialog.findViewById(R.id.user_followers);
            followersButton.setText(Integer.toString(0));
            followersButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton upVoteButton = alertDialog.findViewById(R.id.up_vote);
            upVoteButton.setText(Integer.toString(0));
            upVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton sideVoteButton = alertDialog.findViewById(R.id.side_vote);
            sideVoteButton.setText(Integer.toString(0));
            sideVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton downVoteButton = alertDialog.findViewById(R.id.down_vote);
            downVoteButton.setText(Integer.toString(0));
            downVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            MaterialButton blockedByButton = alertDialog.findViewById(R.id.blocked_by_users);
            blockedByButton.setText(Integer.toString(0));
            blockedByButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

            // Follower and blocked-by counts arrive later as "followers,blockedBy". For example,
            // "12,3" sets 12 and 3. A single field, an empty result or a failure leaves both at 0.
            PubSubHelper.observeStats(note.replyTo, new PubSubHelper.StatsCallback() {
                @Override
                public void onSuccess(String replyTo, String stats) {
                    if (stats != null && !stats.isEmpty()) {
                        String[] values = stats.split(",");
                        if (values.length > 1) {
                            followersButton.setText(values[0]);
                            blockedByButton.setText(values[1]);
                        }
                    }
                }

                @Override
                public void onFailure(String replyTo) {
                }
            });

            // Here markerText supplies the counts, and field 0 is skipped. For example, "x,5,2,1"
            // shows up 5, side 2 and down 1. Fewer than four fields leaves all three at 0.
            RippleUtil.FullRecord summaryData = PostStore.loadPostData(getApplicationContext(), note.objectId);
            if (summaryData.markerText != null && !summaryData.markerText.isEmpty()) {
                String[] values = summaryData.markerText.split(",");
                if (values.length >= 4) {
                    if (!values[1].isEmpty())
                        upVoteButton.setText(values[1]);

                    if (!values[2].isEmpty())
                        sideVoteButton.setText(values[2]);

                    if (!values[3].isEmpty())
                        downVoteButton.setText(values[3]);
                }
            }

            // These buttons only display counts. Tapping one shows an explanatory toast.
            userRatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_rating_button, Toast.LENGTH_SHORT).show();
                }
            });
            followersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_user_followers_button, Toast.LENGTH_SHORT).show();
                }
            });
            upVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_up_vote_button, Toast.LENGTH_SHORT).show();
                }
            });
            sideVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_side_vote_button, Toast.LENGTH_SHORT).show();
                }
            });
            downVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_down_vote_button, Toast.LENGTH_SHORT).show();
                }
            });
            blockedByButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_blocked_by_users_button, Toast.LENGTH_SHORT).show();
                }
            });

            MaterialButton follow = alertDialog.findViewById(R.id.follow_user);
            MaterialButton block = alertDialog.findViewById(R.id.block_user);
            MaterialButton report = alertDialog.findViewById(R.id.report_user);
            TextView followDescription = alertDialog.findViewById(R.id.follow_description);
            // The controls for acting on the author are hidden, so this dialog is read-only.
            follow.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
            followDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReport(int position, Note note) {
    }

    /**
     * Opens MyServicesActivity no matter which row or note was tapped.
     */
    @Override
    public void onServices(int position, Note note) {
        // Launch services screen.
        Intent intent = new Intent(MyNotesActivity.this, MyServicesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    public void onPhone(int position, Note note) {
    }

    /**
     * Builds a label dialog whose positive button reads Follow or Unfollow. The choice depends on
     * whether TagFilter already holds a matching tag, and pressing the button calls toggleTag with
     * follow set to the opposite of that state.
     */
    public void showLabelDialog(String label, final Note note)
    {
        String buttonTitle;
        boolean subscribe;
        String userCantPostAction;

        // Setup the appropriate label.
        buttonTitle = getResources().getString(R.string.follow);
        subscribe = true;

        // For example, if the label is already followed, subscribe becomes false and the button
        // reads Unfollow. Pressing it passes false to toggleTag.
        if (TagFilter.hasMatchingTag(getApplicationContext(), label))
        {
            buttonTitle = getResources().getString(R.string.unfollow);
            subscribe = false;
        }

        // Valid label entries get the full dialog with role, posting rights and rating counts. Any
        // other string gets the short dialog in the else branch.
        if (LabelHelper.isValidLabelEntry(label))
        {
            final String labelId = LabelHelper.getLabelId(label);
            final String name = LabelHelper.getLabelName(label);

            // Look up the label record.
            RippleUtil.CompactRecord location = PostStore.loadGroup(getApplicationContext(), labelId);
            // If no group record is stored for the label id, no dialog opens and the tap has no
            // effect.
            if (location == null)
                return;

            // The headline string is used twice: here it produces the rating text for the title
            // and the rating button, and below it supplies the vote counts.
            String content = LabelHelper.getRatingOrNew(location.headline);

            AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(MyNotesActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            alertDialogBuilder.setIcon(R.drawable.ic_label_dark_grey);
            String labelMessage = name + " - " + content;
            alertDialogBuilder.setTitle(labelMessage);
            alertDialogBuilder.setView(R.layout.custom_label_info);
            // Copied into a final local because subscribe is reassigned above, and the anonymous
            // listener can only capture an effectively final value.
            final boolean follow = subscribe;
            alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    TagFilter.toggleTag(getApplicationContext(), label, follow, false);
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.show();

            TextView ratingDescription = alertDialog.findViewById(R.id.label_rating_description);
            ratingDescription.setText(R.string.label_rating_dialog);
            ratingDescription.setVisibility(View.VISIBLE);

            TextView authorInfo = alertDialog.findViewById(R.id.author_label_info);

            // For someone else's post, the role comes from note.customLabelAuthorRole and is
            // phrased with the author's name. For the owner's own post, it comes from
            // location.target and is phrased as "You are ... of" the label name.
            String roleDescription = LabelHelper.describeRole(note.customLabelAuthorRole, location);
            String authorIs = note.author + " is " + roleDescription + " of " + name;
            if (note.isOwner)
            {
                roleDescription = LabelHelper.describeRole(location.target, location);
                authorIs = "You are " + roleDescription + " of " + name;
            }
            authorInfo.setText(authorIs);
            authorInfo.setVisibility(View.VISIBLE);

            // Set up the author role information
            String userCanPost = LabelHelper.describeCanPost(getApplicationContext(), label);

            // The audience text is appended only when describeCanPost returned something other
            // than the cannot-post string, compared ignoring case. A user who cannot post sees
            // just that sentence.
            if (!userCanPost.equalsIgnoreCase(getResources().getString(R.string.user_cannot_post_label)))
            {
                userCanPost = userCanPost + " " + LabelHelper.describePostAudience(getApplicationContext(), label);
            }

            TextView postingInfo = alertDialog.findViewById(R.id.posting_info);
            postingInfo.setText(userCanPost);

            MaterialButton labelRatingButton = alertDialog.findViewById(R.id.overall_rating);
            labelRatingButton.setText(content);
            labelRatingButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
            // These rating views are made visible explicitly, so the shared custom_label_info
            // layout shows them only in this branch.
            labelRatingButton.setVisibility(View.VISIBLE);

            MaterialButton upVoteButton = alertDialog.findViewById(R.id.up_vote);
            upVoteButton.setText(Integer.toString(0));
            upVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
            upVoteButton.setVisibility(View.VISIBLE);

            MaterialButton sideVoteButton = alertDialog.findViewById(R.id.side_vote);
            sideVoteButton.setText(Integer.toString(0));
            sideVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
            sideVoteButton.setVisibility(View.VISIBLE);

            MaterialButton downVoteButton = alertDialog.findViewById(R.id.down_vote);
            downVoteButton.setText(Integer.toString(0));
            downVoteButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
            downVoteButton.setVisibility(View.VISIBLE);

            // Report the location ratings.
            if (location.headline != null && !location.headline.isEmpty())
            {
                // Same layout as the post marker text: fields 1 to 3 hold the up, side and down
                // counts, and fewer than four fields leaves all three at 0. The same headline is
                // also passed to getRatingOrNew above to produce the rating text.
                String[] values = location.headline.split(",");
                if (values.length >= 4)
                {
                    if (!values[1].isEmpty())
                        upVoteButton.setText(values[1]);

                    if (!values[2].isEmpty())
                        sideVoteButton.setText(values[2]);

                    if (!values[3].isEmpty())
                        downVoteButton.setText(values[3]);
                }
            }

            // As in the author dialog, the label rating and vote buttons only show explanatory
            // toasts when tapped.
            labelRatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_label_rating_button, Toast.LENGTH_SHORT).show();
                }
            });
            upVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_label_up_vote_button, Toast.LENGTH_SHORT).show();
                }
            });
            sideVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_label_side_vote_button, Toast.LENGTH_SHORT).show();
                }
            });
            downVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.click_label_down_vote_button, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            // The short dialog is titled with the raw label string. It offers only the follow
            // toggle and the posting line.
            AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(MyNotesActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            alertDialogBuilder.setIcon(R.drawable.ic_label_dark_grey);
            alertDialogBuilder.setTitle(label);
            alertDialogBuilder.setView(R.layout.custom_label_info);
            final boolean follow = subscribe;
            alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    TagFilter.toggleTag(getApplicationContext(), label, follow, false);
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.show();

            // This branch does not ask LabelHelper; it always states that the user can post, with
            // the all-audience wording.
            userCantPostAction = getResources().getString(R.string.user_can_post_label) + " " + getResources().getString(R.string.post_audience_all);

            TextView postingInfo = alertDialog.findViewById(R.id.posting_info);
            postingInfo.setText(userCantPostAction);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Plays the reverse of the slide used when screens are opened from here, so leaving looks
        // like going back.
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    /*
     * This is the lifecycle filter feature for the activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_notes, menu);

        // Setup the search filter
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Each keystroke and each submit store the text in the static searchQuery and run the
        // adapter's filter. loadNotes re-filters with the same query after a rebuild. The adapter
        // exists by then, because the first loadNotes call in onCreate always creates it.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String search)
            {
                searchQuery = search;
                adapter.filter.filter(search);
                // Returning true marks the event as handled, so the SearchView does not run its
                // default submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String search)
            {
                searchQuery = search;
                adapter.filter.filter(search);
                return true;
            }
        });

        // Return true so the menu is displayed in the Toolbar
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        // Returns true because the search item is handled by its expanding SearchView rather than
        // by this method.
        if (itemId == R.id.action_search)
        {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key, including the reverse transition.
            onBackPressed();
            return true;
        }

        // Fall through
        return super.onOptionsItemSelected(item);
    }

    /*
     * These are the lifecycle override methods for the activity
     */
    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume. Broadcasts sent while this screen is paused are
        // not handled, and onResume reloads instead.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Set up a broadcast receiver to handle the updates for the service.
     */
    public NotesReceiver receiver;

    /**
     * Handles the ten actions registered in onResume. Three are accepted and ignored,
     * FORCE_UPDATE_NOTES_ACTION rebuilds the list through loadNotes, and six location and rating
     * actions update the visible rows through refreshNoteVotes.
     */
    public class NotesReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION))
            {
                // Nothing.
            }
            else if (intent.getAction().equals(PostStore.onlineDeleteUpdateAction))
            {
                // Nothing.
            }
            else if (intent.getAction().equals(CleanupJob.TTL_DELETE_UPDATE_ACTION))
            {
                // Nothing.
            }
            else if (intent.getAction().equals(UpdatesForegroundService.FORCE_UPDATE_NOTES_ACTION))
            {
                // Display the updated list of notes - can change if tag filter changes.
                loadNotes();
            }
            else if (intent.getAction().equals(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION) ||
                    intent.getAction().equals(UpdatesForegroundService.UPDATE_NOTES_ACTION) ||
                    intent.getAction().equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION) ||
                    intent.getAction().equals(ChatTabFragment.votesUpdateAction) ||
                    intent.getAction().equals(LabelHelper.ratingChangedAction) ||
                    intent.getAction().equals(RatingUpdater.ratingRefreshAction))
            {
                // Refresh the votes in the existing list.
                refreshNoteVotes();
            }
        }
    }

    // Update the note votes.
    public final void refreshNoteVotes()
    {
        // This local map shadows the notes field and is keyed by currVersionId. If two built notes
        // share a version id, only the last one built is kept.
        HashMap<String, Note> notes = new HashMap<>();

        try {
            // Reads getOwnedPostTitles rather than the active-shared set that loadNotes uses.
            // Visible rows with no matching entry there are left untouched.
            HashMap<Integer, String> objects = PostStore.getOwnedPostTitles(getApplicationContext());
            Iterator it = objects.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<Integer, String> pair = (HashMap.Entry) it.next();
                Note note = PostStore.buildNoteView(getApplicationContext(), pair.getKey(), LocationPrefs.lastFixedLocation);
                if (note != null) {
                    notes.put(note.currVersionId, note);
                }
            }
        }
        catch (Exception ex)
        {
            // Nothing.
        }

        // Update just the notes which have changed.
        for (int index = 0; index < adapter.visibleNotes.size(); index++)
        {
            // Rows are matched by their index in visibleNotes, so notifyItemChanged(index) reaches
            // the displayed row even while a search filter hides others.
            Note note = adapter.visibleNotes.get(index);
            if (note == null)
                continue;

            String currId = note.currVersionId;
            if (notes.containsKey(currId))
            {
                boolean changed = false;
                // Each field is compared with equals on the row's current value, so the row note's
                // userRating, info, stats and title must be non-null. New values are copied into
                // the existing Note object rather than replacing it.
                if (!note.userRating.equals(notes.get(currId).userRating)) {
                    note.userRating = notes.get(currId).userRating;
                    changed = true;
                }
                if (!note.info.equals(notes.get(currId).info)) {
                    note.info = notes.get(currId).info;
                    changed = true;
                }
                if (!note.stats.equals(notes.get(currId).stats))
                {
                    note.stats = notes.get(currId).stats;
                    changed = true;
                }
                if (!note.title.equals(notes.get(currId).title))
                {
                    note.title = notes.get(currId).title;
                    changed = true;
                }
                // The custom label rating is compared only when the row has a custom label set.
                // Otherwise it is left as is.
                if (note.isCustomLabelSet && !note.customLabelRating.equals(notes.get(currId).customLabelRating))
                {
                    note.customLabelRating = notes.get(currId).customLabelRating;
                    changed = true;
                }
                if (changed)
                {
                    // Only rows with at least one differing field are rebound. For example, if
                    // userRating alone goes from "4" to "5", just that index is notified.
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    // Set the fab visible or hidden.
    public void setFabVisible(FloatingActionButton fab, boolean visible)
    {
        // Acts only when the button sits in a CoordinatorLayout with
        // HideBottomViewOnScrollBehavior; otherwise it does nothing. slideUp moves back a button
        // that scrolling translated off screen, which show() alone does not undo.
        ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) layoutParams;
            CoordinatorLayout.Behavior behavior = param.getBehavior();
            if (behavior instanceof HideBottomViewOnScrollBehavior) {
                HideBottomViewOnScrollBehavior viewOnScrollBehavior = (HideBottomViewOnScrollBehavior) behavior;
                if (visible) {
                    viewOnScrollBehavior.slideUp(fab);
                } else {
                    viewOnScrollBehavior.slideDown(fab);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Lists the same ten actions that NotesReceiver distinguishes. An action added to the
        // receiver must also be added here, or it is never delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.UPDATE_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.FORCE_UPDATE_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION);
        intentFilter.addAction(UpdatesForegroundService.ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION);
        intentFilter.addAction(ChatTabFragment.votesUpdateAction);
        intentFilter.addAction(LabelHelper.ratingChangedAction);
        intentFilter.addAction(RatingUpdater.ratingRefreshAction);
        intentFilter.addAction(CleanupJob.TTL_DELETE_UPDATE_ACTION);
        intentFilter.addAction(PostStore.onlineDeleteUpdateAction);

        // Registered on every resume and removed on every pause, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);

        // Process changes to the FAB visibility.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(MyNotesActivity.this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible)
                    fab.hide();
                else
                {
                    fab.show();
                    setFabVisible(fab, true);
                }
            }
        });

        // loadNotes runs first so the adapter holds the current post set. refreshNoteVotes then
        // updates the rating fields of the rows it just built or kept.
        loadNotes();

        // Get the latest votes and refresh.
        refreshNoteVotes();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores the current layout type, always writing the key that onCreate reads back on
        // recreation.
        savedInstanceState.putSerializable("layoutManager", layoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Intent intent = new Intent(this, UpdatesForegroundService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, for as long as the bind lasts.
        bindRequested = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop()
    {
        // bindRequested records the bind made in onStart, so it is released even when no
        // connection was reported yet. The flags are cleared here because onServiceDisconnected
        // is not called for an explicit unbind.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            isServiceBound = false;
        }
        super.onStop();
    }

    /**
     * Return true if the user is logged in. If they have not logged in then display the login page.
     */
    public final boolean checkUserLogged()
    {
        // When ChatManager reports no user, a user serialized to a file is restored into
        // ChatManager and counted as logged in. Only when neither exists does it show a toast,
        // open AuthenticationActivity and return false, so the caller skips its action.
        if (!ChatManager.getInstance().isUserLogged()) {
            // A null result, whether from a missing file or nothing stored, falls through to the
            // login prompt below.
            IChatUser loggedUser = (IChatUser) IOUtils.getObjectFromFile(getApplicationContext(), "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if (loggedUser != null)
            {
                // We have a logged in user.
                ChatManager.getInstance().setLoggedUser(loggedUser);
                return true;
            }

            // Handle the case where the user is not logged in.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_not_logged_in), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(MyNotesActivity.this, AuthenticationActivity.class);
            startActivity(intent);

            return false;
        }
        return true;
    }
}
