package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

/**
 * Dialog button handler that, on click, passes its EditServicesProfile to that class's static
 * showLocationSettingsDialog.
 */
public class ServicesProfileConfirmListener implements DialogInterface.OnClickListener {

    public final EditServicesProfile profile;

    public ServicesProfileConfirmListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EditServicesProfile.showLocationSettingsDialog(profile);
    }
}
