package app.chat.extra.service.init.tasks;

import android.os.AsyncTask;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.users.models.IChatUser;

/**
 * Start-up work after the chat has been started with a signed-in user, as the application does at
 * start for a user already signed in: the user goes into the contacts cache in the background,
 * then the contact listeners hear about it on the main thread.
 */
public class InitTask extends AsyncTask<Void, Void, IChatUser> {

    private Exception error;

    @Override
    protected IChatUser doInBackground(Void... params) {
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        if (user == null) {
            return null;
        }
        try {
            ChatManager.getInstance().getContactsSynchronizer().cacheContact(user);
        } catch (Exception e) {
            error = e;
        }
        return user;
    }

    @Override
    protected void onPostExecute(IChatUser user) {
        if (user == null) {
            return;
        }
        ContactsSynchronizer contactsSynchronizer = ChatManager.getInstance().getContactsSynchronizer();
        if (error != null) {
            contactsSynchronizer.notifyContactLoaded(null, new ChatRuntimeException(error));
            return;
        }
        try {
            contactsSynchronizer.notifyContactLoaded(user, null);
        } catch (Exception e) {
            contactsSynchronizer.notifyContactLoaded(null, new ChatRuntimeException(e));
        }
    }
}
