/*
 * Confirm listener for removing a note shown in the notes fragment. It works like the
 * delete-confirm listener, but passes false as the store's third argument. It then drops the row
 * from the adapter and shows the fab again after one second.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.garranix.ripple.ui.tabs.DisplayNotesFragment;

import app.data.store.PostStore;

/**
 * Deletes the note using the PostStore
 * and removes it from the note list UI.
 */
public class NoteRemoveDialogListener implements DialogInterface.OnClickListener {

    public final DisplayNotesFragment fragment;
    public final int position;
    public final int index;

    public NoteRemoveDialogListener(DisplayNotesFragment displayNotesFragment, int position, int index) {
        this.fragment = displayNotesFragment;
        this.position = position;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The store is addressed by position while the adapter list is addressed by index, so the
        // two values are not interchangeable.
        PostStore.deletePost(fragment.getContext(), position, false);
        // Update UI list
        fragment.adapter.visibleNotes.remove(index);
        fragment.adapter.notifyItemRemoved(index);
        // Rows after the removed one shift up. For example, removing index 1 of 4 leaves 3 notes,
        // and the rows from 1 onward are rebound.
        fragment.adapter.notifyItemRangeChanged(index, fragment.adapter.visibleNotes.size());
        // Update the fab visibility after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String tag = DisplayNotesFragment.TAG;
                fragment.sendFabVisibility(true);
            }
        }, 1000L);
    }
}
