/*
 * Dialog button handler that drops the note's link by setting the activity's linkedNoteId to an
 * empty string, which stands for "no linked note", and then tells the user so in a long toast.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class EditNoteLinkClearListener implements DialogInterface.OnClickListener {

    public final EditNoteActivity activity;

    public EditNoteLinkClearListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // clear link
        activity.linkedNoteId = "";
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.linked_post_not_set), Toast.LENGTH_LONG).show();
    }
}
