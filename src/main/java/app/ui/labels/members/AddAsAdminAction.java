/*
 * MemberOptionsDialogListener passes this action as the callback when it removes a member's
 * current role. onMemberAdded then re-adds the user to the label as Admin under the admin_labels
 * and admins keys, using the dialog's full name. AdminAddedCallback then asks the member list
 * screen to refresh.
 */
package app.ui.labels.members;

import android.content.Context;
import app.preferences.AppPreferences;

public class AddAsAdminAction implements MemberEventListener {

    public final MemberOptionsDialogListener dialogListener;

    public AddAsAdminAction(MemberOptionsDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onMemberAdded(String userId, String userName) {
        Context context = dialogListener.listener.activity.getApplicationContext();
        MemberOptionsDialogListener dialogListener =
                this.dialogListener;
        AppPreferences.addLabelMember(context, userId, dialogListener.listener.activity.labelUniqueId,
                dialogListener.fullName, "admin_labels", "admins",
                "Admin", new AdminAddedCallback(this));
    }
    @Override
    public void onMemberRemoved(String userId, String userName) {}
}
