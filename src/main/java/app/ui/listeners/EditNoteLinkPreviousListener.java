/*
 * Dialog button handler that restores the note's link from the activity's pending link id and
 * shows a long toast saying which outcome applied.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class EditNoteLinkPreviousListener implements DialogInterface.OnClickListener {

    public final EditNoteActivity activity;

    public EditNoteLinkPreviousListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // link to previous
        activity.linkedNoteId = activity.linkedNoteIdPending;
        // The pending id is copied as is, so an empty pending id also clears the link; this check
        // on the copied value, not the button that was pressed, decides which message shows.
        if (!activity.linkedNoteId.isEmpty()) {
            // linked post not cleared
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.post_visibility_link_previous) + " " + activity.pendingReference, Toast.LENGTH_LONG).show();
        }
        else {
            // linked post cleared
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.linked_post_not_set), Toast.LENGTH_LONG).show();
        }
    }
}
