package app.ui.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.garranix.ripple.ui.tabs.MyServicesActivity;

import app.data.store.PostStore;

/**
 * Deactivates the service using the PostStore and
 * refreshes its entry in the services list UI.
 */
public class ServiceDeleteDialogListener implements DialogInterface.OnClickListener {

    public final MyServicesActivity activity;
    public final int position;
    public final int index;

    public ServiceDeleteDialogListener(MyServicesActivity servicesActivity, int position, int index) {
        this.activity = servicesActivity;
        this.position = position;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Update storage prefs and services list reference
        PostStore.deactivateService(activity.getApplicationContext(),
                position, false);
        Post service = PostStore.buildServiceView(activity.getApplicationContext(),
                position);
        // Both lists are replaced at index so they stay in step.
        activity.servicesAdapter.displayedServices.set(index, service);
        activity.cachedServices.set(index, service);
        activity.servicesAdapter.notifyItemChanged(index);
        // Update the create button after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.createServiceButton.show();
                activity.animateCreateButton(activity.createServiceButton, true);
            }
        }, 1000L);
    }
}
