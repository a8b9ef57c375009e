/*
 * A services profile dialog button handler that closes its dialog; the activity given to the
 * constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

/** Just dismisses the dialog. */
public class ServicesDialogDismissListener implements DialogInterface.OnClickListener {

    public ServicesDialogDismissListener(EditServicesProfile inputActivity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
