/*
 * Handles the two-step points claim: the result of the first points call is stored locally, then
 * the member's delta is added remotely. The nested success callback needs the target to be a
 * PointsClaimCallback and works through its click listener's activity. It bumps the user's claimed
 * counter, records the referral id and shows a toast. Last, it resets the form.
 */
package app.ripple.profile;

import android.content.Context;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.points.PointsClaimCallback;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

import java.util.Arrays;

import app.preferences.AppPreferences;
import app.pubsub.CounterTransaction;
import app.pubsub.PubSubHelper;

/**
 * Saves the current total locally, then adds this member's delta. On success it records the claim
 * for the logged user and the referral id the activity claimed.
 */
public class EarnPointsListener implements PubSubHelper.PointsCallback {
    public final Context context;
    public final String memberId;
    /**
     * Amount passed to addPoints for memberId; it is not added to the locally saved total.
     */
    public final int points;
    public final EarnPointsTarget target;

    public EarnPointsListener(Context ctx, String member, int delta, EarnPointsTarget cb) {
        this.context = ctx;
        this.memberId = member;
        this.points = delta;
        this.target = cb;
    }

    @Override
    public void onFailure(String key) {
        if (target != null) {
            PointsClaimCallback t = (PointsClaimCallback) target;
        }
    }

    @Override
    public void onSuccess(String key, int current) {
        // The current value is saved before the remote add starts, so the local total stays at
        // that value even if the add later fails.
        AppPreferences.savePoints(context, current);


        int incement = points;
        String memberKey = memberId;
        PubSubHelper.addPoints(memberKey, incement, new PubSubHelper.PointsCallback() {
            @Override
            public void onSuccess(String key, int current) {
                // A non-null target must be a PointsClaimCallback, or the cast throws; with a null
                // target nothing below runs.
                if (target != null) {
                    PointsClaimCallback t = (PointsClaimCallback) target;
                    Context context = t.clickListener.activity.getApplicationContext();
                    if (ChatManager.getInstance().isUserLogged()) {
                        IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                        if(loggedUser != null) {
                            String userId = loggedUser.getId();
                            ContextOnlyListener claimListener = new ContextOnlyListener(context);
                            // The claimed counter under users/<userId> is changed only when
                            // pub/sub is initialized and the id is non-empty; the rest of the
                            // claim bookkeeping runs regardless.
                            if (PubSubHelper.initialized && userId != null && !userId.isEmpty()) {
                                PubSubHelper.rootRef.child("users").child(userId).child("claimed")
                                        .runTransaction(new CounterTransaction(1, claimListener, userId));
                            }
                        }
                    }

                    Context ctx = t.clickListener.activity.getApplicationContext();
                    String versionId = t.clickListener.activity.referralPhoneNumber;
                    // Claimed ids are kept as one comma-separated string.
                    String str = AppPreferences.getClaimedVersionIds(ctx);
                    if (!str.equalsIgnoreCase("")) {
                        // Each stored id is compared whole against the new id.
                        if (!Arrays.asList(str.split(",")).contains(versionId)) {
                            // Example: stored "a,b" and new id "c" gives "a,b,c", while a new id
                            // "b" leaves "a,b" unchanged.
                            str = str + "," + versionId;
                            AppPreferences.saveClaimedVersionIds(ctx, str);
                        }
                    } else {
                        // With nothing stored yet, the id alone becomes the list, with no leading
                        // comma.
                        AppPreferences.saveClaimedVersionIds(ctx, versionId);
                    }


                    // The message joins the two resource strings, the claimed user's name, the
                    // referral points and the points label, with single spaces between them.
                    String msg = t.clickListener.activity.getResources().getString(R.string.both_earn) + " " + t.clickListener.activity.claimedUserName + " " + t.clickListener.activity.getResources().getString(R.string.have_earned)+ " " + t.referralPoints + " " + t.clickListener.activity.getResources().getString(R.string.points);
                    Toast.makeText(t.clickListener.activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    // The form is reset only after a successful add; a failure leaves it as it is.
                    t.clickListener.activity.resetForm(true, true);
                }
            }

            @Override
            public void onFailure(String errorKey) {
                if (target != null) {
                    PointsClaimCallback t = (PointsClaimCallback) target;
                }
            }
        });
    }
}
