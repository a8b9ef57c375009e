/*
 * Dialog button listener that takes the chat fragment, keeps nothing and does nothing when
 * clicked.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public class EmptyNotesDialogListener implements DialogInterface.OnClickListener {

    public EmptyNotesDialogListener(ChatTabFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
