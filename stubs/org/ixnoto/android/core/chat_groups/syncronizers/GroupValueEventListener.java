// Stand-in replacement for the chat SDK: reads one group node into the groups synchronizer.
package org.ixnoto.android.core.chat_groups.syncronizers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.exception.ChatRuntimeException;

public class GroupValueEventListener implements ValueEventListener {

    private final GroupsSyncronizer synchronizer;
    private final GroupsSyncronizer.OnGroupLoadedListener listener;

    public GroupValueEventListener(GroupsSyncronizer synchronizer, GroupsSyncronizer.OnGroupLoadedListener listener) {
        this.synchronizer = synchronizer;
        this.listener = listener;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        ChatGroup group = GroupsSyncronizer.toGroup(snapshot);
        if (group == null) {
            listener.onGroupLoaded(null, new ChatRuntimeException("No group for id : " + snapshot.getKey()));
            return;
        }
        synchronizer.saveOrUpdateGroupInMemory(group);
        listener.onGroupLoaded(group, null);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        listener.onGroupLoaded(null, new ChatRuntimeException(error.toException()));
    }
}
