package app.chat.extra.ui.login.helpers;

import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.ixnoto.android.core.users.models.ChatUser;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;

/**
 * Single read of the signed-in user's contact (/apps/<appId>/contacts/<uid>). A stored contact is
 * mapped to the chat user; on the first sign-in of a number there is none yet, so one is saved
 * from the phone number (also used as the name until the user sets one). The user then goes to
 * the screen's UserLoadedListener.
 */
public class ContactLoadHandler implements ValueEventListener {

    public final ChatVerifyPhoneActivity activity;
    public final ChatVerifyPhoneActivity.UserLoadedListener listener;

    public ContactLoadHandler(ChatVerifyPhoneActivity activity,
                              ChatVerifyPhoneActivity.UserLoadedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        IChatUser user;
        if (snapshot.exists()) {
            try {
                user = ChatVerifyPhoneActivity.mapContactToUser(snapshot);
            } catch (Exception e) {
                fail(e.getMessage());
                return;
            }
        } else {
            FirebaseUser firebaseUser = activity.auth.getCurrentUser();
            String phoneNumber = firebaseUser.getPhoneNumber() != null
                    ? firebaseUser.getPhoneNumber() : activity.fullPhoneNumber;

            Map<String, String> contact = new HashMap<>();
            contact.put("uid", firebaseUser.getUid());
            contact.put("displayname", phoneNumber);
            contact.put("firstname", phoneNumber);
            contact.put("lastname", "");
            contact.put("imageurl", "");
            contact.put("email", "");
            contact.put("phonenumber", phoneNumber);
            snapshot.getRef().setValue(contact);

            user = new ChatUser();
            user.setId(firebaseUser.getUid());
            user.setFullName(phoneNumber);
            user.setFirstName(phoneNumber);
            user.setLastName("");
            user.setProfilePictureUrl("");
            user.setEmail("");
            user.setPhoneNumber(phoneNumber);
        }
        listener.onUserLoaded(user);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        fail(error.toException().getMessage());
    }

    private void fail(String message) {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.resetPhoneForm();
    }
}
