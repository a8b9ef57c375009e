/*
 * Handles the result of a contacts synchronizer login. On error it shows a short toast from a
 * string resource. On success it records the logged-in user in the shared ChatManager instance.
 */
package app.login;

import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.init.AppContext;

import org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class LoginCallback implements ContactsSynchronizer.Callback {

    public final AppContext appContext;

    public LoginCallback(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onError(Exception e) {
        // The toast uses the application context taken from appContext. The exception's details
        // are neither shown nor logged.
        Toast.makeText(this.appContext.getApplicationContext(), R.string.warning_unable_to_connect,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Code that later reads the logged user from ChatManager.getInstance() gets this chatUser.
     */
    @Override
    public void onUserLoggedIn(IChatUser chatUser) {
        // store chatUser in the ChatManager
        ChatManager.getInstance().setLoggedUser(chatUser);
    }
}
