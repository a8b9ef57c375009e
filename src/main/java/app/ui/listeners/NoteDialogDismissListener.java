/*
 * A note editor dialog button handler; the activity passed in is not kept and the click runs no
 * code.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class NoteDialogDismissListener implements DialogInterface.OnClickListener {

    public NoteDialogDismissListener(EditNoteActivity inputActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
