/*
 * Receives the result of a phone-number lookup from PubSubHelper and fills in the referral section
 * of the earn-points screen. A lookup that returns a real user id stores that id, then asks the
 * ChatManager contacts synchronizer for the contact; on success it shows the user's full name and
 * a circle-cropped profile picture. The not-found marker, a lookup failure and a contact fetch
 * error each set a status message and call resetForm(false, false).
 */
package app.ui.points;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;

import app.pubsub.PubSubHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class ContactLookupCallback implements PubSubHelper.PhoneCallback {

    public final EarnPointsMemberActivity activity;

    public ContactLookupCallback(EarnPointsMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String phone, String userId) {
        // An unknown number arrives through this marker string rather than through onFailure; a
        // null userId would make equals throw here.
        if (userId.equals("user_id_does_not_exist")) {
            activity.statusText.setText(R.string.user_not_using_app);
            activity.resetForm(false, false);
            return;
        }

        // The user id, not the phone argument, goes into referralPhoneNumber, and it is set before
        // the contact fetch completes.
        activity.referralPhoneNumber = userId;
        ChatManager.getInstance().getContactsSynchronizer().fetchContact(userId, new org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback() {
            @Override
            public void onUserLoggedIn(IChatUser user) {
                activity.claimedUserName = user.getFullName();
                activity.statusText.setText(activity.claimedUserName);
                String imageUrl = user.getProfilePictureUrl();
                // Glide shows the avatar placeholder until the picture loads, and the circle-crop
                // transform is applied before the result goes into userPictureView.
                RequestBuilder builder = (RequestBuilder) Glide.with(activity.getApplicationContext())
                        .load(imageUrl).placeholder(R.drawable.ic_person_avatar);
                builder.apply(RequestOptions.circleCropTransform()).into(activity.userPictureView);
            }

            @Override
            public void onError(Exception e) {
                activity.statusText.setText(R.string.unable_to_get_details);
                activity.resetForm(false, false);
            }
        });
    }

    @Override
    public void onFailure(String msg) {
        activity.statusText.setText(R.string.unable_to_get_details);
        activity.resetForm(false, false);
    }
}
