package app.ui.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.garranix.ripple.ui.tabs.MyNotesActivity;

import app.data.store.PostStore;
import app.location.LocationPrefs;

/**
 * Updates the note using the PostStore and refreshes its entry
 * in the note list UI. MyNotes Activity version.
 */
public class NoteUpdateDialogListener implements DialogInterface.OnClickListener {

    public final MyNotesActivity activity;
    public final int position;
    public final int index;

    public NoteUpdateDialogListener(MyNotesActivity myNotesActivity, int position, int index) {
        this.activity = myNotesActivity;
        this.position = position;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // position addresses the PostStore. index addresses the on-screen lists.
        PostStore.deletePost(activity.getApplicationContext(), position, false);
        // Rebuilds the note from the store after the call above, so the row shows the stored
        // state.
        Note note = PostStore.buildNoteView(activity.getApplicationContext(),
                position, LocationPrefs.lastFixedLocation);
        // Update UI list
        activity.adapter.visibleNotes.set(index, note);
        activity.notes.set(index, note);
        activity.adapter.notifyItemChanged(index);
        // Update the fab button after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.fab.show();
                activity.setFabVisible(activity.fab, true);
            }
        }, 1000L);
    }
}
