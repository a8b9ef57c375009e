package app.chat.extra.ui.login.helpers;

import android.content.DialogInterface;

import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;

/**
 * "No" button of the phone screen's back-press dialog: closes the dialog and stays on the screen.
 */
public class StayOnScreenClickListener implements DialogInterface.OnClickListener {

    public final ChatVerifyPhoneActivity activity;

    public StayOnScreenClickListener(ChatVerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
