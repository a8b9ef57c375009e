package app.ui.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.garranix.ripple.ui.tabs.MyNotesActivity;

import app.data.store.PostStore;

/**
 * Deletes the note using the PostStore and removes it
 * from the note list UI. MyNotes Activity version.
 */
public class NoteDeleteDialogListener implements DialogInterface.OnClickListener {

    public final MyNotesActivity activity;
    public final int position;
    public final int index;

    public NoteDeleteDialogListener(MyNotesActivity myNotesActivity, int position, int index) {
        this.activity = myNotesActivity;
        this.position = position;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Same flow as NoteRemoveDialogListener, but it passes true to deletePost.
        PostStore.deletePost(activity.getApplicationContext(), position, true);
        // Update UI list
        activity.adapter.visibleNotes.remove(index);
        activity.adapter.notifyItemRemoved(index);
        activity.adapter.notifyItemRangeChanged(index, activity.adapter.visibleNotes.size());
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
