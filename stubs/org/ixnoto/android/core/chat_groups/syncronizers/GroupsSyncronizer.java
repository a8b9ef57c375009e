// Stand-in replacement for the chat SDK: chat groups over apps/<appId>/groups/<groupId>
// (fields name, owner, iconURL, members {uid: 1}, createdOn, type), with a memory cache that
// follows the groups whose members include the logged user.
package org.ixnoto.android.core.chat_groups.syncronizers;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ixnoto.android.core.chat_groups.listeners.ChatGroupCreatedListener;
import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.users.models.IChatUser;

public class GroupsSyncronizer {

    /**
     * Told when a group has been read from the database; nothing to do by default.
     */
    public interface OnGroupLoadedListener {

        default void onGroupLoaded(ChatGroup group, ChatRuntimeException e) {
        }
    }

    /**
     * The groups node.
     */
    public final DatabaseReference groupsRef;
    private final IChatUser loggedUser;
    private final Map<String, ChatGroup> groups = new ConcurrentHashMap<>();
    private ChildEventListener childEventListener;

    public GroupsSyncronizer(DatabaseReference groupsRef, IChatUser loggedUser) {
        this.groupsRef = groupsRef;
        this.loggedUser = loggedUser;
    }

    /**
     * Starts following the groups node: keeps in memory each group the logged user is a member
     * of, and the later changes of the groups already kept.
     */
    public void connect() {
        if (childEventListener != null) {
            return;
        }
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                keep(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                keep(snapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                groups.remove(snapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        groupsRef.addChildEventListener(childEventListener);
    }

    /**
     * Stops following the groups node.
     */
    public void disconnect() {
        if (childEventListener != null) {
            groupsRef.removeEventListener(childEventListener);
            childEventListener = null;
        }
    }

    private void keep(DataSnapshot snapshot) {
        ChatGroup group = toGroup(snapshot);
        if (group != null && (group.getMembers().containsKey(loggedUser.getId()) || groups.containsKey(group.getGroupId()))) {
            saveOrUpdateGroupInMemory(group);
        }
    }

    /**
     * Creates a group owned by the logged user. members maps user ids to 1; groupType is
     * "normal", "report" or "review".
     */
    public void createChatGroup(String name, Map<String, Integer> members, String iconUrl, String groupType,
                  ChatGroupCreatedListener listener) {
        String groupId = groupsRef.push().getKey();
        ChatGroup group = new ChatGroup();
        group.setGroupId(groupId);
        group.setName(name);
        group.setOwner(loggedUser.getId());
        group.setIconURL(iconUrl);
        group.setMembers(new HashMap<>(members));
        group.setCreatedOn(System.currentTimeMillis());
        group.setType(groupType);

        Map<String, Object> value = new HashMap<>();
        value.put("name", group.getName());
        value.put("owner", group.getOwner());
        value.put("iconURL", group.getIconURL());
        value.put("members", new HashMap<String, Object>(group.getMembers()));
        value.put("createdOn", group.getCreatedOn());
        value.put("type", group.getType());
        groupsRef.child(groupId).setValue(value);

        groups.put(groupId, group);
        listener.onGroupCreated(group, null);
    }

    /**
     * Takes the logged user out of the group and forgets it (an id that is no group changes
     * nothing).
     */
    public void leaveGroup(String groupId) {
        groupsRef.child(groupId).child("members").child(loggedUser.getId()).removeValue();
        groups.remove(groupId);
    }

    /**
     * The group as last read or created, or null.
     */
    public ChatGroup getById(String groupId) {
        return groups.get(groupId);
    }

    public void saveOrUpdateGroupInMemory(ChatGroup group) {
        groups.put(group.getGroupId(), group);
    }

    /**
     * A group from its database node, or null when the node is empty.
     */
    public static ChatGroup toGroup(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        if (!(value instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        ChatGroup group = new ChatGroup();
        group.setGroupId(snapshot.getKey());
        group.setName(text(map.get("name")));
        group.setOwner(text(map.get("owner")));
        group.setIconURL(text(map.get("iconURL")));
        Map<String, Integer> members = new HashMap<>();
        Object memberValue = map.get("members");
        if (memberValue instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) memberValue).entrySet()) {
                Object flag = entry.getValue();
                members.put(entry.getKey().toString(), flag instanceof Number ? ((Number) flag).intValue() : 1);
            }
        }
        group.setMembers(members);
        Object createdOn = map.get("createdOn");
        group.setCreatedOn(createdOn instanceof Number ? ((Number) createdOn).longValue() : 0L);
        group.setType(text(map.get("type")));
        return group;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
