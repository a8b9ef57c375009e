/*
 * Dialog button listener with an empty click handler, and a constructor that keeps nothing from
 * the profile it receives.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class EditServicesProfileNoOpListener implements DialogInterface.OnClickListener {

    public EditServicesProfileNoOpListener(EditServicesProfile editServicesProfile) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
