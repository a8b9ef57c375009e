/*
 * Confirms the removal of one service. It deactivates the service in PostStore by its id, removes
 * the entry at the given adapter position, and one second later shows and animates the create
 * button again. itemId addresses stored data and position addresses the displayed list, so both
 * must point at the same entry.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.garranix.ripple.ui.tabs.MyServicesActivity;

import app.data.store.PostStore;

public class RemoveItemListener implements DialogInterface.OnClickListener {

    public final MyServicesActivity activity;
    public final int itemId;
    public final int position;

    public RemoveItemListener(
        MyServicesActivity activity, 
        int itemId, 
        int position) {
        this.activity = activity;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // deactivate the selected service before removing it from view
        Context appContext = activity.getApplicationContext();
        PostStore.deactivateService(
            appContext, itemId, true);
        // remove the list entry from the servicesAdapter and update 
        // the view accordingly
        activity.servicesAdapter.displayedServices.remove(position);
        activity.servicesAdapter.notifyItemRemoved(position);
        // The range rebinds items whose positions shifted. With five entries and position 2, four
        // remain and the range starts at 2 with count 4.
        activity.servicesAdapter.notifyItemRangeChanged(position, 
            activity.servicesAdapter.displayedServices.size());
        // after a second update the create button
        Handler buttonHandler = new Handler();
        final Runnable make_invisible = new Runnable() {
            @Override
            public void run() {
                activity.createServiceButton.show();
                activity.animateCreateButton(
                    activity.createServiceButton, true);
            }
        };
        buttonHandler.postDelayed(make_invisible, 
            (long) 1000);
    }

}
