/*
 * A services profile dialog button handler whose constructor ignores the activity and whose click
 * runs no code.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

/** Does nothing; the screen stays open. */
public class ServicesDialogNoOpListener implements DialogInterface.OnClickListener {

    public ServicesDialogNoOpListener(EditServicesProfile inputActivity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
