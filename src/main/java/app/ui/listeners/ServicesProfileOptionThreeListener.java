/*
 * Opens the EditServicesProfile location-pick dialog with option 3 when its view is tapped,
 * passing the activity given at construction.
 */
package app.ui.listeners;

import android.view.View;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class ServicesProfileOptionThreeListener implements View.OnClickListener {

    public final EditServicesProfile activity;

    public ServicesProfileOptionThreeListener(EditServicesProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditServicesProfile.showLocationPickDialog(activity, 3);
    }
}
