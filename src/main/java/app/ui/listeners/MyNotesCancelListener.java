/*
 * Dialog button listener that only dismisses its dialog, and ignores the notes activity passed to
 * the constructor.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.MyNotesActivity;

public class MyNotesCancelListener implements DialogInterface.OnClickListener {

    public MyNotesCancelListener(MyNotesActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
