package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditNoteActivity;

/**
 * Dialog button listener that passes the activity's tags to its showTagInfo method.
 */
public class NoteDialogClickListener implements DialogInterface.OnClickListener {

    public final EditNoteActivity activity;
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored. Any dialog button shows the tag info.
        this.activity.showTagInfo(activity.tags);
    }

    public NoteDialogClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }
}
