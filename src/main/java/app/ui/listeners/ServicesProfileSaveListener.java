/*
 * Dialog button handler that holds the profile field values it was built with; on click it
 * publishes them through the given EditServicesProfile, then closes that screen with a slide
 * transition.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class ServicesProfileSaveListener implements DialogInterface.OnClickListener {

    public final EditServicesProfile profile;
    public final String brandName;
    public final String serviceType;
    public final String brandDesc;
    public final String openHours;
    public final String openDays;
    public final String currencySymbol;
    public final String callPhone;
    public final String imageUrl;

    /**
     * Values are stored as passed, so the click publishes what the caller supplied when this
     * listener was made, not whatever the form holds when the button is pressed.
     */
    public ServicesProfileSaveListener(EditServicesProfile profile, String brandName, String serviceType, String brandDesc,
                                       String openHours, String openDays, String currencySymbol, String callPhone, String imageUrl) {
        this.profile = profile;
        this.brandName = brandName;
        this.serviceType = serviceType;
        this.brandDesc = brandDesc;
        this.openHours = openHours;
        this.openDays = openDays;
        this.currencySymbol = currencySymbol;
        this.callPhone = callPhone;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Publish runs before finish, and overridePendingTransition is called right after finish
        // so the left-in and right-out animations apply to this exit.
        profile.publishServicesProfile(brandName, serviceType, brandDesc, openHours, openDays, currencySymbol, callPhone, imageUrl);
        profile.finish();
        profile.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
