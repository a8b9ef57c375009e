/*
 * Cancel handler for the chat vote dialog; it keeps no fragment reference and its click does
 * nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public class VoteCancelListener implements DialogInterface.OnClickListener {

    public VoteCancelListener(ChatTabFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }

}
