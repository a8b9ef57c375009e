/*
 * Dismisses the dialog whose button was pressed, whichever button that was, and does nothing more.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

/**
 * This listener dismisses the dialog on click
 */
public class EditServicesDismissListener implements DialogInterface.OnClickListener {


    public EditServicesDismissListener(EditServicesProfile profile) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

};
