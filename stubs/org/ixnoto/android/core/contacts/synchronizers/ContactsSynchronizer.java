// Stand-in replacement for the chat SDK: contact look-ups over apps/<appId>/contacts/<uid>
// (fields uid, displayname, firstname, lastname, imageurl, email, phonenumber), with a memory cache.
package org.ixnoto.android.core.contacts.synchronizers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ixnoto.android.core.exception.ChatFieldNotFoundException;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.users.models.ChatUser;
import org.ixnoto.android.core.users.models.IChatUser;

public class ContactsSynchronizer {

    /**
     * Result of a contact look-up; also the type of the contact listeners.
     */
    public interface Callback {

        void onError(Exception e);

        void onUserLoggedIn(IChatUser user);
    }

    private final DatabaseReference contactsRef;
    private final Map<String, IChatUser> contacts = new ConcurrentHashMap<>();

    public ContactsSynchronizer(DatabaseReference contactsRef) {
        this.contactsRef = contactsRef;
    }

    /**
     * Looks a contact up: from the cache at once, otherwise with one database read.
     */
    public void fetchContact(String userId, final Callback callback) {
        IChatUser cached = contacts.get(userId);
        if (cached != null) {
            callback.onUserLoggedIn(cached);
            return;
        }
        contactsRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                IChatUser user;
                try {
                    user = toUser(snapshot);
                } catch (ChatFieldNotFoundException e) {
                    callback.onError(e);
                    return;
                }
                contacts.put(user.getId(), user);
                callback.onUserLoggedIn(user);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onError(error.toException());
            }
        });
    }

    /**
     * Reads one contact into the cache and tells the contact listeners (see notifyContactLoaded).
     */
    public void SyncContactData(String userId) {
        contactsRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                IChatUser user;
                try {
                    user = toUser(snapshot);
                } catch (ChatFieldNotFoundException e) {
                    notifyContactLoaded(null, new ChatRuntimeException(e));
                    return;
                }
                cacheContact(user);
                notifyContactLoaded(user, null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                notifyContactLoaded(null, new ChatRuntimeException(error.toException()));
            }
        });
    }

    /**
     * Puts or refreshes the user in the cache.
     */
    public void cacheContact(IChatUser user) {
        contacts.put(user.getId(), user);
    }

    /**
     * Tells the contact listeners about a loaded contact, or an error; no screen here listens.
     */
    public void notifyContactLoaded(IChatUser user, ChatRuntimeException e) {
    }

    private static IChatUser toUser(DataSnapshot snapshot) throws ChatFieldNotFoundException {
        Object value = snapshot.getValue();
        if (!(value instanceof Map)) {
            throw new ChatFieldNotFoundException("No contact for id : " + snapshot.getKey());
        }
        Map<?, ?> map = (Map<?, ?>) value;
        String userId = text(map.get("uid"));
        if (userId == null) {
            throw new ChatFieldNotFoundException("Required uid field is null for contact id : " + snapshot.getKey());
        }
        IChatUser user = new ChatUser();
        user.setId(userId);
        user.setFullName(text(map.get("displayname")));
        user.setFirstName(text(map.get("firstname")));
        user.setLastName(text(map.get("lastname")));
        user.setProfilePictureUrl(text(map.get("imageurl")));
        user.setEmail(text(map.get("email")));
        user.setPhoneNumber(text(map.get("phonenumber")));
        return user;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
