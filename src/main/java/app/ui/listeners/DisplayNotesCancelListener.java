/*
 * Dialog button listener that only dismisses the dialog it belongs to, and keeps nothing from the
 * fragment passed to its constructor.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.DisplayNotesFragment;

public class DisplayNotesCancelListener implements DialogInterface.OnClickListener {

    public DisplayNotesCancelListener(DisplayNotesFragment displayNotesFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
