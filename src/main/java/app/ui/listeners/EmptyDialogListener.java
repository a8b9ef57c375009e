package app.ui.listeners;

import android.content.DialogInterface;

/**
 * Dialog button handler whose click does nothing; the constructor ignores its owner argument.
 */
public class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener(ChatTabFragment owner) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        /* just dismiss */
    }
}
