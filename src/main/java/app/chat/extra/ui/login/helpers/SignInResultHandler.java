package app.chat.extra.ui.login.helpers;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.garranix.ripple.R;

import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;

/**
 * Result of the phone sign-in with the entered code. Signed in: the user's contact is loaded and
 * the chat opens. Refused (a wrong code): the screen stays on code entry with the refusal's
 * message on the code field, so the code can be typed again.
 */
public class SignInResultHandler implements OnCompleteListener<AuthResult> {

    public final ChatVerifyPhoneActivity activity;

    public SignInResultHandler(ChatVerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            activity.openChatAfterLogin();
            return;
        }
        String message = task.getException() != null && task.getException().getMessage() != null
                ? task.getException().getMessage()
                : activity.getResources().getString(R.string.get_otp_code_again);
        activity.progressBar.setVisibility(View.GONE);
        activity.statusText.setText("");
        activity.codeInput.setError(message);
        activity.codeInput.requestFocus();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
