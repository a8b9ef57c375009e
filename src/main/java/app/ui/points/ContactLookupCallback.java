package app.ui.points;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;

import app.pubsub.PubSubHelper;
import e.d.a.b_2;
import e.d.a.e_2;
import e.d.a.n.g_2;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

/**
 * Handles the result of a phone lookup for a referral. On success it shows the found user's name
 * and picture, and on failure it resets the form.
 */
public class ContactLookupCallback implements PubSubHelper.PhoneCallback {

    public final EarnPointsMemberActivity activity;

    public ContactLookupCallback(EarnPointsMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserFound(String phone, String userId) {
        // This literal marks a phone with no app user. The form is reset and no contact lookup
        // follows.
        if (userId.equals("user_id_does_not_exist")) {
            activity.statusText.setText(R.string.user_not_using_app);
            activity.resetForm(false, false);
            return;
        }

        // referralPhoneNumber is given the user id here, not the phone argument.
        activity.referralPhoneNumber = userId;
        ChatManager.getInstance().getContactsSynchronizer().a(userId, new n.b.a.c.c.b.c_2.c_3() {
            @Override
            public void b(IChatUser user) {
                activity.claimedUserName = user.getFullName();
                activity.statusText.setText(activity.claimedUserName);
                String imageUrl = user.getProfilePictureUrl();
                e_2 builder = (e_2) b_2.d(activity.getApplicationContext())
                        .o(imageUrl).i(R.drawable.ic_person_avatar);
                builder.a(g_2.t()).w(activity.userPictureView);
            }

            @Override
            public void a(Exception e) {

            }
        });
    }

    /**
     * Any lookup error resets the form the same way as an unknown user; only the status message
     * differs.
     */
    @Override
    public void onDetailsError(String msg) {
        activity.statusText.setText(R.string.unable_to_get_details);
        activity.resetForm(false, false);
    }
}
