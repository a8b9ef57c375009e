package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

/**
 * Dialog button handler that only dismisses the dialog it belongs to; the profile given to the
 * constructor is not kept.
 */
public class ServicesProfileDismissListener implements DialogInterface.OnClickListener {

    public ServicesProfileDismissListener(EditServicesProfile profile) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // dismiss the dialog
        dialogInterface.dismiss();
    }
}
