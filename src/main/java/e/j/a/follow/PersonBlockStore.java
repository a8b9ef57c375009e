/*
 * Keeps three per-person lists, for following, blocking and blocked-by, as static maps backed by
 * comma-separated strings in the ripple_store shared preferences. loadLists fills all three maps
 * from preferences; every getter and setter calls it first if the loaded flag or its own map is
 * unset. Each setter updates its map and rewrites the preference string from the true entries. It
 * then refreshes a PubSubHelper set (channels, blockedUsers or mutedUsers) and broadcasts its
 * action. The follow and block setters also run Firebase transactions for the logged-in user. The
 * maps are one shared copy for the whole process.
 */
package e.j.a.follow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garranix.ripple.R;

import app.pubsub.ListToggleTransaction;
import app.pubsub.PubSubHelper;
import app.pubsub.StringSetTransaction;
import app.pubsub.StringValueTransaction;

import app.util.MessageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class PersonBlockStore {
    /**
     * The action strings are built from the class's simple name, so renaming the class changes the
     * actions that receivers must register for.
     */
    public static final String blockActionName;
    public static final String blockedByActionName;
    /**
     * Maps person id to membership. false entries stay in a map after a query or an un-set, but
     * they are never written to preferences.
     */
    public static Map<String, Boolean> blockMap;
    public static Map<String, Boolean> blockedByMap;
    public static final String followActionName;
    public static Map<String, Boolean> followMap;
    /**
     * Becomes true after the first loadLists; no method here sets it back.
     */
    public static boolean loaded;

    static {
        String simpleName = PersonBlockStore.class.getSimpleName();
        followActionName = MessageUtils.concat(simpleName, ".follow_person_list_changed");
        blockActionName = MessageUtils.concat(simpleName, ".block_person_list_changed");
        blockedByActionName = MessageUtils.concat(simpleName, ".blocked_by_person_list_changed");
        loaded = false;
        followMap = null;
        blockMap = null;
        blockedByMap = null;
    }

    /**
     * Reads the saved preference string rather than followMap, so only persisted true entries come
     * back. For example, "a,b" gives [a, b], and an empty string gives an empty LinkedList; a
     * non-empty result is the fixed-size list from Arrays.asList.
     */
    public static List<String> getFollowingList(Context context) {
        List<String> linkedList = new LinkedList<>();
        if (!loaded || followMap == null) {
            loadLists(context);
        }
        String string = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).getString("follow_person_list", "");
        if (!string.isEmpty()) {
            linkedList = Arrays.asList(string.split(","));
        }
        return linkedList;
    }

    public static boolean isFollowing(Context context, String personId) {
        if (!loaded || followMap == null) {
            loadLists(context);
        }
        // An unknown id is stored as false, so lookups grow the map; those entries are skipped
        // when the list is saved.
        if (!followMap.containsKey(personId)) {
            followMap.put(personId, false);
            return false;
        }
        return followMap.get(personId).booleanValue();
    }

    public static boolean isBlocked(Context context, String personId) {
        if (!loaded || blockMap == null) {
            loadLists(context);
        }
        if (!blockMap.containsKey(personId)) {
            blockMap.put(personId, false);
            return false;
        }
        return blockMap.get(personId).booleanValue();
    }

    public static void setFollowing(Context context, String personId, boolean on) {
        if (!loaded || followMap == null) {
            loadLists(context);
        }
        followMap.put(personId, Boolean.valueOf(on));
        String listNames = "";
        // The string is rebuilt from every true entry in HashMap iteration order, so the saved
        // order is not the order of following. For example, {a:true, b:false, c:true} saves "a,c"
        // or "c,a".
        for (Map.Entry<String, Boolean> entry : followMap.entrySet()) {
            if (entry.getValue().booleanValue()) {
                if (listNames.isEmpty()) {
                    listNames = entry.getKey();
                } else {
                    listNames = MessageUtils.startBuilder(listNames, ",").append(entry.getKey()).toString();
                }
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("follow_person_list", listNames);
        // apply writes to disk later but updates the in-memory preferences at once, so the
        // getFollowingList call below already sees listNames.
        editor.apply();
        // After every change the subscribed channels are replaced with the whole following list.
        PubSubHelper.setSubscribedChannels(getFollowingList(context));
        String loggedUserId = null;
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        if (user != null) {
            loggedUserId = user.getId();
            // The remote copy is updated only when PubSubHelper is initialized and a logged-in
            // user with a non-empty id exists; otherwise only local state changes, and this method
            // keeps nothing for later.
            if (PubSubHelper.initialized && loggedUserId != null && !loggedUserId.isEmpty() && listNames != null) {
                // The transaction is given the full list string for users/<id>/following, not just
                // the one changed id.
                PubSubHelper.rootRef.child("users").child(loggedUserId).child("following").runTransaction(new StringSetTransaction(listNames, null, loggedUserId));
            }
        }
        // This broadcast goes out whether or not the remote write ran. The extra holds the changed
        // id, not its new state.
        Intent intent = new Intent(followActionName);
        intent.putExtra("follow_person_id", personId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setBlocked(Context context, String personId, boolean on) {
        if (!loaded || blockMap == null) {
            loadLists(context);
        }
        blockMap.put(personId, Boolean.valueOf(on));
        String listNames = "";
        for (Map.Entry<String, Boolean> entry : blockMap.entrySet()) {
            if (entry.getValue().booleanValue()) {
                if (listNames.isEmpty()) {
                    listNames = entry.getKey();
                } else {
                    listNames = MessageUtils.startBuilder(listNames, ",").append(entry.getKey()).toString();
                }
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("block_person_list", listNames);
        editor.apply();
        if (!loaded || blockMap == null) {
            loadLists(context);
        }
        String blockedUserNames = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).getString("block_person_list", "");
        List<String> blockedUserNamesList = new LinkedList<>();
        if (!blockedUserNames.isEmpty()) {
            blockedUserNamesList = Arrays.asList(blockedUserNames.split(","));
        }
        // blockedUsers is cleared and refilled from the saved string, with each id trimmed and
        // empty ones dropped; for example, "a, b" yields "a" and "b". If PubSubHelper is not
        // initialized, the set is left as it was.
        if (PubSubHelper.initialized) {
            PubSubHelper.blockedUsers.clear();
            for (String name : blockedUserNamesList) {
                if (name != null) {
                    String name2 = name.trim();
                    if (!name2.isEmpty()) {
                        PubSubHelper.blockedUsers.add(name2);
                    }
                }
            }
        }
        String loggedUserId = null;
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        if (user != null) {
            loggedUserId = user.getId();
            if (PubSubHelper.initialized && loggedUserId != null && !loggedUserId.isEmpty() && listNames != null) {
                // users/<loggedId>/blocking receives the whole block list through
                // StringValueTransaction.
                PubSubHelper.rootRef.child("users").child(loggedUserId).child("blocking").runTransaction(new StringValueTransaction(listNames, null, loggedUserId));
            }
        }
        Intent intent = new Intent(blockActionName);
        intent.putExtra("blocked_person_id", personId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        String loggedUserId2 = null;
        IChatUser user2 = ChatManager.getInstance().getLoggedUser();
        if (user2 != null) {
            loggedUserId2 = user2.getId();
            // For both block and unblock, the blocked person's users/<personId>/blockers node gets
            // a ListToggleTransaction with on and the logged-in id. This runs after the local
            // broadcast.
            if (PubSubHelper.initialized && personId != null && !personId.isEmpty() && loggedUserId2 != null && !loggedUserId2.isEmpty()) {
                PubSubHelper.rootRef.child("users").child(personId).child("blockers").runTransaction(new ListToggleTransaction(on, loggedUserId2, null, personId));
            }
        }
    }

    /**
     * Replaces rather than toggles: the map is cleared and rebuilt from value, so ids missing from
     * value drop out, and value must not be null. For example, "a,b" with on true saves "a,b" in
     * map order, while on false stores both as false and saves "".
     */
    public static void setBlockedBy(Context context, String value, boolean on) {
        if (!loaded || blockedByMap == null) {
            loadLists(context);
        }
        blockedByMap.clear();
        if (!value.isEmpty()) {
            for (String personId : value.split(",")) {
                blockedByMap.put(personId, Boolean.valueOf(on));
            }
        }
        String listNames = "";
        for (Map.Entry<String, Boolean> entry : blockedByMap.entrySet()) {
            if (entry.getValue().booleanValue()) {
                if (listNames.isEmpty()) {
                    listNames = entry.getKey();
                } else {
                    listNames = MessageUtils.startBuilder(listNames, ",").append(entry.getKey()).toString();
                }
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("blocked_by_person_list", listNames);
        editor.apply();
        if (!loaded || blockedByMap == null) {
            loadLists(context);
        }
        String blockedUserNames = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).getString("blocked_by_person_list", "");
        List<String> blockedUserNamesList = new LinkedList<>();
        if (!blockedUserNames.isEmpty()) {
            blockedUserNamesList = Arrays.asList(blockedUserNames.split(","));
        }
        if (PubSubHelper.initialized) {
            // mutedUsers mirrors the saved blocked-by list, with each id trimmed and empty ones
            // removed.
            PubSubHelper.mutedUsers.clear();
            for (String name : blockedUserNamesList) {
                if (name != null) {
                    String name2 = name.trim();
                    if (!name2.isEmpty()) {
                        PubSubHelper.mutedUsers.add(name2);
                    }
                }
            }
        }
        Intent intent = new Intent(blockedByActionName);
        // The extra carries the raw input value, not the rebuilt list.
        intent.putExtra("blocked_by_persons_ids", value);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds all three maps when any of them is null or loaded is false, which drops any false
     * entries held only in memory. Each saved id is marked true, duplicate ids collapse into one
     * key, and an empty preference string leaves its map empty.
     */
    public static void loadLists(Context context) {
        if (!loaded || followMap == null || blockMap == null || blockedByMap == null) {
            Map<String, Boolean> map = new HashMap<>();
            followMap = map;
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
            String listNames = prefs.getString("follow_person_list", "");
            if (!listNames.isEmpty()) {
                for (String name : listNames.split(",")) {
                    followMap.put(name, true);
                }
            }
            Map<String, Boolean> map2 = new HashMap<>();
            blockMap = map2;
            String listNames2 = prefs.getString("block_person_list", "");
            if (!listNames2.isEmpty()) {
                for (String name2 : listNames2.split(",")) {
                    blockMap.put(name2, true);
                }
            }
            Map<String, Boolean> map3 = new HashMap<>();
            blockedByMap = map3;
            String listNames3 = prefs.getString("blocked_by_person_list", "");
            if (!listNames3.isEmpty()) {
                for (String name3 : listNames3.split(",")) {
                    blockedByMap.put(name3, true);
                }
            }
            // The flag is set only after all three maps are filled, so an exception part-way
            // through leaves it false and the next caller reloads.
            loaded = true;
        }
    }
}
