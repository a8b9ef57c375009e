package app.chat.extra.ui.login.helpers;

import android.content.DialogInterface;

import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;

/**
 * "Exit" button of the phone screen's back-press dialog: lets the back press through, which leaves
 * the screen.
 */
public class ExitScreenClickListener implements DialogInterface.OnClickListener {

    public final ChatVerifyPhoneActivity activity;

    public ExitScreenClickListener(ChatVerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.backPressAllowed = true;
        activity.onBackPressed();
    }
}
