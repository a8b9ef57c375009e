/*
 * Handles the result of a phone-number lookup for AddLabelMemberActivity. A failure or the
 * not-found sentinel shows a status message and resets the form. A real uid is stored, and the
 * contact's profile is then fetched to show the name and a circular profile picture.
 */
package app.ui.labels.members;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.members.AddLabelMemberActivity;

import app.pubsub.PubSubHelper;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class AddMemberCallback implements PubSubHelper.PhoneCallback {
    public final AddLabelMemberActivity activity;

    public AddMemberCallback(AddLabelMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String phone) {
        // onFailure and the sentinel path both call resetForm(false, false) and differ only in the
        // status text.
        activity.statusText.setText(R.string.unable_to_get_details);
        activity.resetForm(false, false);
    }

    @Override
    public void onSuccess(String phone, String uid) {
        // An unknown phone arrives as this sentinel uid through onSuccess, not through
        // onFailure.
        if (uid.equals("user_id_does_not_exist")) {
            activity.statusText.setText(R.string.user_not_using_app);
            activity.resetForm(false, false);
        } else {
            // memberUid is set before the profile loads and is cleared if the contacts lookup
            // fails.
            activity.memberUid = uid;
            ChatManager.getInstance().getContactsSynchronizer().fetchContact(uid,
                    new org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback() {

                        @Override
                        public void onUserLoggedIn(IChatUser user) {
                            // memberName is set only when the profile arrives, so it lags behind
                            // memberUid while the fetch is pending.
                            activity.memberName = user.getFullName();
                            activity.statusText.setText(activity.memberName);
                            // Glide shows ic_person_avatar until the picture loads, then crops the
                            // picture to a circle and puts it in userPictureView.
                            String url = user.getProfilePictureUrl();
                            ((RequestBuilder) Glide.with(activity.getApplicationContext())
                                    .load(url).placeholder(R.drawable.ic_person_avatar))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(activity.userPictureView);
                        }

                        // Profile load errors clear the member and reset the form.
                        @Override
                        public void onError(Exception exception) {
                            activity.statusText.setText(R.string.unable_to_get_details);
                            activity.resetForm(false, false);
                        }
                    });
        }
    }
}
