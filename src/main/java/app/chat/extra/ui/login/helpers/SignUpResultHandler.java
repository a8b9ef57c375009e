/*
 * Handles the finished sign-up task for ChatSignUpActivity, reading its form fields, progress bar
 * and button through the activity's public fields. On success it writes the contact record and
 * builds a ChatUser from the same form values. It then starts ChatManager with that user, runs
 * InitTask, sets up ChatUI and the post-login actions, and finishes the screen. The order matters:
 * InitTask reads the signed-in user from ChatManager, so ChatManager.start must run first.
 */
package app.chat.extra.ui.login.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import app.chat.extra.PostLoginActions;
import app.chat.extra.service.init.tasks.InitTask;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.ChatUser;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.ixnoto.android.ui.login.activities.ChatSignUpActivity;
import org.ixnoto.android.utils.StringUtils;

/**
 * Result of the e-mail sign-up. The new account is signed in: its contact
 * (/apps/<appId>/contacts/<uid>) is saved from the form, the chat is started with it and the
 * screen ends with RESULT_OK. A refused sign-up shows why and makes the form usable again.
 */
public class SignUpResultHandler implements OnCompleteListener<AuthResult> {

    public final ChatSignUpActivity activity;
    public final ChatSignUpActivity.SignUpCompletionListener completionListener;

    public SignUpResultHandler(ChatSignUpActivity activity,
                               ChatSignUpActivity.SignUpCompletionListener completionListener) {
        this.activity = activity;
        this.completionListener = completionListener;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (!task.isSuccessful()) {
            activity.progressBar.setVisibility(View.GONE);
            activity.signUpButton.setEnabled(true);
            // A failed task may carry no exception or a message-less one, so the toast then shows
            // an empty string rather than crashing.
            String message = task.getException() != null ? task.getException().getMessage() : null;
            Toast.makeText(activity, message != null ? message : "", Toast.LENGTH_LONG).show();
            return;
        }

        FirebaseUser firebaseUser = task.getResult().getUser();
        String email = activity.emailInput.getText().toString().trim();
        String firstName = activity.firstNameInput.getText().toString().trim();
        String lastName = activity.lastNameInput.getText().toString().trim();
        // The name is joined with one space whether or not the parts are empty, so "Ann" and ""
        // give "Ann " with a trailing space.
        String fullName = firstName + " " + lastName;

        Map<String, String> contact = new HashMap<>();
        contact.put("uid", firebaseUser.getUid());
        contact.put("displayname", fullName);
        contact.put("firstname", firstName);
        contact.put("lastname", lastName);
        contact.put("imageurl", "");
        contact.put("email", email);
        contact.put("phonenumber", "");

        DatabaseReference databaseReference;
        // Writes go to the configured database URL when one is valid, otherwise to the app's
        // default database.
        if (StringUtils.isValid(ChatManager.Options.databaseUrl)) {
            databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl(ChatManager.Options.databaseUrl);
        } else {
            databaseReference = FirebaseDatabase.getInstance().getReference();
        }
        databaseReference.child("/apps/" + ChatManager.Options.appId + "/contacts/" + firebaseUser.getUid())
                .setValue(contact);

        // The in-memory user mirrors the stored contact field by field, so the chat shows the same
        // values as the database.
        IChatUser user = new ChatUser();
        user.setId(firebaseUser.getUid());
        user.setEmail(email);
        user.setPhoneNumber("");
        user.setFullName(fullName);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setProfilePictureUrl("");

        activity.progressBar.setVisibility(View.GONE);

        // The configured options stay as they are.
        ChatManager.Options.Builder optionsBuilder = new ChatManager.Options.Builder(ChatManager.Options.appId);
        optionsBuilder.databaseUrl = ChatManager.Options.databaseUrl;
        optionsBuilder.storageBucket = ChatManager.Options.storageBucket;
        // Only appId, databaseUrl and storageBucket are copied into the new Options; the user just
        // created becomes the chat's signed-in user.
        ChatManager.start(activity, new ChatManager.Options(optionsBuilder), user);

        // Must follow start, because InitTask does nothing when ChatManager has no signed-in user.
        new InitTask().execute();

        ChatUI.getInstance().setContext(activity);
        ChatUI.getInstance().enableGroups(true);
        ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
        });

        // The application context is passed because the activity finishes just below, and
        // PostLoginActions starts link viewers with FLAG_ACTIVITY_NEW_TASK.
        PostLoginActions.run(activity.getApplicationContext());

        // RESULT_OK tells the launching screen that the account was created and the chat started.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
