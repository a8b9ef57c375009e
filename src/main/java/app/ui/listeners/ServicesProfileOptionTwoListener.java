/*
 * Opens the EditServicesProfile location-pick dialog with option 2 when its view is tapped,
 * passing the activity given at construction.
 */
package app.ui.listeners;

import android.view.View;

import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class ServicesProfileOptionTwoListener implements View.OnClickListener {

    public final EditServicesProfile activity;

    public ServicesProfileOptionTwoListener(EditServicesProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditServicesProfile.showLocationPickDialog(activity, 2);
    }
}
