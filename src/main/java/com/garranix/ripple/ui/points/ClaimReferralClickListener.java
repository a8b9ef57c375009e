/*
 * Handles a tap on the claim-points button of EarnPointsMemberActivity by checking, in order, the
 * stored claim count against a remote maximum, whether the referral number is the owner's own, and
 * whether that number was already claimed. When all checks pass, it adds remote-configured
 * referral points to the logged user through PubSubHelper, with an EarnPointsListener whose target
 * is a PointsClaimCallback, and returns without touching the form. Every other outcome writes a
 * status message and resets the form.
 */
package com.garranix.ripple.ui.points;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

import app.preferences.AppPreferences;
import app.config.RemoteConfigHelper;
import app.pubsub.PubSubHelper;
import app.ripple.profile.EarnPointsListener;
import app.ripple.profile.EarnPointsTarget;

import java.util.Set;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class ClaimReferralClickListener implements View.OnClickListener {
    public final EarnPointsMemberActivity activity;

    public ClaimReferralClickListener(EarnPointsMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int statusMessage;
        Context context = activity.getApplicationContext();
        String appName = context.getString(R.string.ripple_store);
        SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
        // The count is stored in SharedPreferences named by the ripple_store string and defaults
        // to 0.
        int currentValue = prefs.getInt("claimed_count", 0);
        RemoteConfigHelper.ensureInitialized();
        long value = RemoteConfigHelper.remoteConfig.getLong("max_claim_referrals");
        // The remote long is narrowed to an int. For example, with a maximum of 3 and 3 recorded
        // claims, the max-claimed message is shown.
        int maxAllowed = (int) value;
        if (currentValue >= maxAllowed) {
            statusMessage = R.string.max_referrals_already_claimed;
        } else if (activity.ownerUserId.equals(activity.referralPhoneNumber)) {
            final String msg = activity.getResources().getString(R.string.cannot_use_own_phone_number);
            context = activity.getApplicationContext();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            statusMessage = R.string.use_differnt_number;
        } else {
            String userId = activity.referralPhoneNumber;
            final Set<String> userIds = AppPreferences.getClaimedIds(activity.getApplicationContext());
            // Points can be claimed only for a number that is not in the stored set of claimed
            // ids.
            if (!userIds.contains(userId)) {
                // Claim display is set in a callback
                RemoteConfigHelper.ensureInitialized();
                long value1 = RemoteConfigHelper.remoteConfig.getLong("referral_points");
                int referralPoints = (int) value1;
                Context context1 = activity.getApplicationContext();
                String userId1 = activity.referralPhoneNumber;
                EarnPointsTarget target = new PointsClaimCallback(this, referralPoints);
                // If no user is logged in or there is no referral number, the click ends silently,
                // with no status text and no form reset.
                if (!ChatManager.getInstance().isUserLogged() || (userId1 == null)) {
                    return;
                }
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser == null) {
                    return;
                }
                final String phoneNumberAsId = loggedUser.getId();
                EarnPointsListener listener = new EarnPointsListener(
                        context1, userId1, referralPoints, target);
                // Points are added under the logged user's id. The early return leaves the status
                // text and form to the listener and target.
                PubSubHelper.addPoints(phoneNumberAsId, referralPoints, listener);
                return;
            } else {
                context = activity.getApplicationContext();
                String alreadyClaimedMsg = activity.getResources().getString(R.string.already_claimed_points_for_user);
                alreadyClaimedMsg += " " + activity.claimedUserName;
                Toast.makeText(context, alreadyClaimedMsg, Toast.LENGTH_SHORT).show();
                statusMessage = R.string.use_differnt_number;
            }
        }
        // setText takes the resource id of the chosen message. resetForm(true, false) clears the
        // phone field but keeps the status text just written.
        activity.statusText.setText(statusMessage);
        activity.resetForm(true, false);
    }
}
