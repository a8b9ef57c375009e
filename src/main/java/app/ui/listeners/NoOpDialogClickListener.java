/*
 * Dialog button handler that does nothing on click; its constructor ignores the given fragment.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener(ChatTabFragment chatTabFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
