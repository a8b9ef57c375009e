/*
 * Last step in making a user Admin: when told the member was added, it sends the member list
 * screen's update broadcast to the activity, reached through AddAsAdminAction's dialog listener.
 */
package app.ui.labels.members;

import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class AdminAddedCallback implements MemberEventListener {
    public final AddAsAdminAction addAction;

    public AdminAddedCallback(AddAsAdminAction addAction) {
        this.addAction = addAction;
    }

    @Override
    public void onMemberRemoved(String userId, String userName) {
    }

    @Override
    public void onMemberAdded(String userId, String userName) {
        LabelMembersListActivity.sendUpdateDisplayBroadcast(addAction.dialogListener.listener.activity);
    }
}
