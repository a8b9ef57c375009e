/*
 * A note editor dialog button handler whose constructor ignores the activity and whose click does
 * nothing itself.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class NoteDialogCancelListener implements DialogInterface.OnClickListener {

    public NoteDialogCancelListener(EditNoteActivity inputActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
