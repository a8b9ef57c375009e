/*
 * Tracks presence status. The owner's status and its timestamp live in the app's private
 * preferences and, when pub/sub is ready, under the user's node remotely. Other people's statuses
 * are cached in ContactCache as "status:timestamp" strings and pushed on to person data and the
 * conversation list. setStatusIcon chooses an icon from the status value and a 24-hour expiry.
 */
package app.ripple.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.garranix.ripple.R;

import com.google.firebase.database.ServerValue;
import app.cache.ContactCache;
import app.pubsub.PubSubHelper;
import app.ui.labels.members.MemberAvatarLoaderCallback;

import java.util.Objects;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.utils.PersonDataUtils;

public class OwnerStatusStore {
    /**
     * Marker types with no methods; callers cast a target to MemberAvatarLoaderCallback, and
     * UpdatesStopListener casts a handler to ServiceStatusHandler.
     */
    public interface StatusViewTarget {
    }
    public interface StatusHandler {
    }
    /**
     * Local broadcast action that saveOwnerStatus sends after each write.
     */
    public static final String UPDATED_OWNER_STATUS_ACTION = OwnerStatusStore.class.getSimpleName() + ".updated_owner_status";
    public static void setOwnerStatus(final Context context, int status) {
        if (ChatManager.getInstance().isUserLogged()) {
            IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
            if(loggedUser != null) {
                String userId = loggedUser.getId();
                if (PubSubHelper.initialized && userId != null && !userId.isEmpty()) {
                    // Only values 0 to 5, the ones setStatusIcon knows, are written remotely; the
                    // local save below still stores any value for a logged-in user.
                    if (status >= 0 && status <= 5) {
                        // update the status_date and status on pubsub db
                        PubSubHelper.rootRef.child("users").child(userId).child("status_date").setValue(ServerValue.TIMESTAMP);
                        PubSubHelper.rootRef.child("users").child(userId).child("status").setValue(status);
                    }
                }
                // The timestamp is saved before the status because saveOwnerStatus broadcasts, so
                // receivers already find the new timestamp.
                saveOwnerStatusTimestamp(context, System.currentTimeMillis());
                saveOwnerStatus(context, status);
            }
        }
    }

    public static void updatePersonStatus(String personId, int status, long timestamp) {
        // Example: status 2 with timestamp 5000 is cached as "2:5000", the form that
        // showOwnerStatus and syncPersonStatus split on the colon.
        String value = status + ":" + timestamp;
        ContactCache.getInstance().cache.put(personId, value);

        PersonDataUtils.addOrUpdatePersonStatus(personId, status, timestamp);

        // now update the conversation view logged user status here
        org.ixnoto.android.core.conversations.ConversationsHandler conversationsHandler = ChatManager.getInstance().getConversationsHandler();
        if (conversationsHandler != null) {
            // The conversation list is reloaded so it picks up the new status; it is skipped when
            // no handler exists.
            conversationsHandler.reload(null, null);
        }
    }

    /**
     * The owner's icon comes from preferences. For anyone else the cached value is used, unless
     * waitCallback is set or nothing is cached, in which case the status is observed remotely. A
     * non-null target must be a MemberAvatarLoaderCallback, whose status view is shown once an
     * icon has been set.
     */
    public static void showOwnerStatus(Context context, boolean isOwner, final String personId, final ImageView view, boolean waitCallback, final boolean updatePerson, final StatusViewTarget target) {
        if (isOwner) {
            setStatusIcon(view, getOwnerStatus(context), getOwnerStatusTimestamp(context));
            if (target != null) {
                ((MemberAvatarLoaderCallback) target).holder.status.setVisibility(View.VISIBLE);
            }
        } else {
            String statusValueStr = (String) ContactCache.getInstance().cache.get(personId);
            if (waitCallback || statusValueStr == null || statusValueStr.isEmpty()) {
                PubSubHelper.observeStatus(personId, new PubSubHelper.UserStatusCallback() {
                    @Override
                    public void onFailure(String key) {
                        if (target != null) {
                            Objects.requireNonNull((MemberAvatarLoaderCallback) target);
                        }
                    }

                    @Override
                    public void onSuccess(String key, int value, long lastSeen) {
                        setStatusIcon(view, value, lastSeen);
                        syncPersonStatus(key, value, lastSeen, updatePerson);

                        if (target != null) {
                            ((MemberAvatarLoaderCallback) target).holder.status.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // The cached value must be "status:timestamp"; any other form makes the parse or
                // the index throw.
                int value = Integer.parseInt(statusValueStr.split(":")[0]);
                long lastSeen = Long.parseLong(statusValueStr.split(":")[1]);
                setStatusIcon(view, value, lastSeen);
                if (target != null) {
                    ((MemberAvatarLoaderCallback) target).holder.status.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only people already present in ContactCache are updated. Example: cached "1:500" against
     * value 1 and lastSeen 500 is skipped unless updatePerson is true.
     */
    public static void syncPersonStatus(String personId, int value, long lastSeen, boolean updatePerson) {
        String statusValueStr = (String) ContactCache.getInstance().cache.get(personId);
        if (statusValueStr != null) {
            String newValueStr = value + ":" + lastSeen;
            if (updatePerson || !statusValueStr.equalsIgnoreCase(newValueStr)) {
                updatePersonStatus(personId, value, lastSeen);
            }
        }
    }

    public static void setStatusIcon(ImageView view, int value, long lastSeen) {
        // A status counts as expired once more than 86,400,000 ms (24 hours) have passed since
        // lastSeen; an expired status always shows the away icon, whatever its value.
        boolean expired = (System.currentTimeMillis() > ((long)lastSeen + (long)24*60*60*1000)) ? true : false;

        if (!expired) {
            if (value == 0) {
                view.setImageResource(R.drawable.ic_status_available);
            } else if (value == 1) {
                view.setImageResource(R.drawable.ic_status_busy);
            } else if (value == 2) {
                view.setImageResource(R.drawable.ic_status_do_not_disturb);
            } else if (value == 3) {
                view.setImageResource(R.drawable.ic_status_away);
            } else if (value == 4) {
                view.setImageResource(R.drawable.ic_status_safe);
            } else if (value == 5) {
                view.setImageResource(R.drawable.ic_status_assist);
            } else {
                // Values outside 0–5 fall back to the available icon.
                view.setImageResource(R.drawable.ic_status_available);
            }
        } else {
            view.setImageResource(R.drawable.ic_status_away);
        }
    }

    // Get and set shared preference values

    public static int getOwnerStatus(Context context) {
        SharedPreferences store = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        return store.getInt("owner_status", 0);
    }

    public static long getOwnerStatusTimestamp(Context context) {
        SharedPreferences store = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        // With no saved timestamp it returns the current time, so an owner who never set a status
        // is not shown as expired.
        return store.getLong("owner_status_timestamp", System.currentTimeMillis());
    }

    public static void saveOwnerStatus(Context context, int status) {
        SharedPreferences store = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = store.edit();
        edit.putInt("owner_status", status);
        edit.apply();

        // Sent on every save, even when the status has not changed.
        Intent intent = new Intent(OwnerStatusStore.UPDATED_OWNER_STATUS_ACTION);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void saveOwnerStatusTimestamp(Context context, long timestamp) {
        SharedPreferences store = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = store.edit();
        edit.putLong("owner_status_timestamp", timestamp);
        edit.apply();
    }

}
