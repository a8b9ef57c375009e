/*
 * Marks the EditServicesProfile with finishAllowed and only then calls its onBackPressed, so the
 * flag already reads true while the activity's back handling runs.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

/** Allows leaving the screen and goes back. */
public class ServicesBackListener implements DialogInterface.OnClickListener {

    private final EditServicesProfile profile;

    public ServicesBackListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        profile.finishAllowed = true;
        profile.onBackPressed();
    }
}
