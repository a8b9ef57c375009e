/*
 * Callback that fills a UserServicesActivity from a fetched services profile. Each text field is
 * copied into its view only when its trimmed value passes StringUtils.isValid, so a field that
 * fails the check leaves the view as it was. The phone number is always copied and picks the call
 * button icon and a one-time toast. A failure or a null profile leaves the screen unchanged.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garranix.ripple.R;
import com.garranix.ripple.pubsub.FirebasePubSubServicesProfile;
import com.garranix.ripple.ui.tabs.UserServicesActivity;

import org.ixnoto.android.utils.StringUtils;

import app.cache.NumberUtil;
import app.pubsub.PubSubHelper;
import app.ripple.profile.BrandStore;

public class UserServicesProfileListener implements PubSubHelper.ServiceProfileCallback {

    public final UserServicesActivity activity;

    public UserServicesProfileListener(UserServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String nodeId, FirebasePubSubServicesProfile profile) {
        if (null != profile) {
            if (StringUtils.isValid(profile.getImage_url().trim())) {
                // Glide shows the storefront placeholder while loading and crops the image to a
                // circle; the untrimmed URL is the one loaded.
                Glide.with(activity.getApplicationContext()).load(profile.getImage_url()).placeholder(R.drawable.storefront_white).apply(RequestOptions.circleCropTransform()).into(activity.profileImage);
            }
            if (StringUtils.isValid(profile.getBrand_name().trim())) {
                activity.brandName.setText(profile.getBrand_name());
            }
            if (StringUtils.isValid(profile.getService_type().trim())) {
                activity.serviceType.setText(profile.getService_type());
            }
            if (StringUtils.isValid(profile.getBrand_desc().trim())) {
                activity.brandDesc.setText(profile.getBrand_desc());
            }
            if (StringUtils.isValid(profile.getOpen_hours().trim())) {
                // Hours and days are shown as formatted by BrandStore, not as raw profile values.
                activity.openHoursDesc.setText(BrandStore.formatOpenHours(profile.getOpen_hours()));
            }
            if (StringUtils.isValid(profile.getOpen_days().trim())) {
                activity.openDaysDesc.setText(BrandStore.formatOpenDays(profile.getOpen_days()));
            }
            if (StringUtils.isValid(profile.getCurrency_symbol().trim())) {
                activity.currencySymbol = profile.getCurrency_symbol();
                // The symbol is also written to NumberUtil's static currencySymbol, so later
                // formatting through NumberUtil sees it.
                NumberUtil.currencySymbol = activity.currencySymbol;
            }
            // Assigned whether or not it passes the check, so an earlier number is always
            // replaced; unlike the fields above, this value is checked without trimming.
            activity.phoneNumber = profile.getCall_phone();
            if (StringUtils.isValid(profile.getCall_phone())) {
                activity.callButton.setImageResource(R.drawable.ic_call_cyan);
                // phoneCallToastShown is set in both branches, so only the first profile delivered
                // to this activity shows a call toast, enabled or disabled.
                if (!activity.phoneCallToastShown) {
                    Toast.makeText(activity.getApplicationContext(), R.string.incoming_phone_call_enabled, Toast.LENGTH_LONG).show();
                    activity.phoneCallToastShown = true;
                }
            }
            else {
                activity.callButton.setImageResource(R.drawable.ic_phone_disabled_white);
                if (!activity.phoneCallToastShown) {
                    Toast.makeText(activity.getApplicationContext(), R.string.incoming_phone_call_disabled, Toast.LENGTH_LONG).show();
                    activity.phoneCallToastShown = true;
                }
            }
        }
    }

    @Override
    public void onFailure(String nodeId) {
        /* nop */
    }
}
