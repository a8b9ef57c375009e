/*
 * Acts on the option picked in a member's options dialog by matching the picked text against the
 * option strings it was built with. Chat opens a conversation. Each role change or removal first
 * calls AppPreferences.removeLabelMember with the user's current role, passing an action object as
 * the callback. That action then adds the user under the new role, or for removal only refreshes
 * the screen. labelsKey, listKey and roleName describe the current role as MemberOptionsListener
 * found it, and are null when no role matched.
 */
package app.ui.labels.members;

import android.content.Context;
import app.preferences.AppPreferences;
import android.content.DialogInterface;

import app.cache.RippleUtil;
import app.chat.GroupChatHelper;

public class MemberOptionsDialogListener implements DialogInterface.OnClickListener {
    public final MemberOptionsListener listener;
    /**
     * This must be the same array the dialog shows, since the which index points into it.
     */
    public final String[] options;
    public final String chatLabel;
    public final String fullName;
    public final String makeMember;
    public final String labelsKey;
    public final String listKey;
    public final String roleName;
    /**
     * Moderator option text, built from the label record's own moderator title.
     */
    public final String makeWithLabel;
    /**
     * The label's stored record; AddAsModeratorAction reads its label field for the new role name.
     */
    public final RippleUtil.CompactRecord record;
    public final String makeAdmin;
    public final String removeUser;

    public MemberOptionsDialogListener(MemberOptionsListener listener, String[] options, String chatLabel, String fullName,
                                       String makeMember, String labelsKey, String listKey, String roleName,
                                       String makeWithLabel, RippleUtil.CompactRecord record, String makeAdmin, String removeUser) {
        this.listener = listener;
        this.options = options;
        this.chatLabel = chatLabel;
        this.fullName = fullName;
        this.makeMember = makeMember;
        this.labelsKey = labelsKey;
        this.listKey = listKey;
        this.roleName = roleName;
        this.makeWithLabel = makeWithLabel;
        this.record = record;
        this.makeAdmin = makeAdmin;
        this.removeUser = removeUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The locals are filled per branch; a choice that matches none of the option strings does
        // nothing.
        MemberEventListener callback = null;
        Context context;
        String userId;
        String labelId;
        String fullName;
        String labelsKey;
        String listKey;
        String roleName;
        // Options are matched by text in this order, so when two strings are equal the earlier
        // branch wins. For example, if record.label is "Member", makeWithLabel equals makeMember
        // and the moderator branch is never reached.
        if (options[which].equals(chatLabel)) {
            GroupChatHelper.openConversation(listener.userId, this.fullName);
        } else if (options[which].equals(makeMember)) {
            context = listener.activity.getApplicationContext();
            userId = listener.userId;
            labelId = listener.activity.labelUniqueId;
            fullName = this.fullName;
            labelsKey = this.labelsKey;
            listKey = this.listKey;
            roleName = this.roleName;
            callback = new AddAsMemberAction(this);
            // The role branches differ only in the action object passed; each removes the user's
            // current role keys before that action adds the new role.
            AppPreferences.removeLabelMember(context, userId, labelId, fullName, labelsKey, listKey, roleName, callback);
        } else if (options[which].equals(makeWithLabel)) {
            context = listener.activity.getApplicationContext();
            userId = listener.userId;
            labelId = listener.activity.labelUniqueId;
            fullName = this.fullName;
            labelsKey = this.labelsKey;
            listKey = this.listKey;
            roleName = this.roleName;
            callback = new AddAsModeratorAction(this);
            AppPreferences.removeLabelMember(context, userId, labelId, fullName, labelsKey, listKey, roleName, callback);
        } else if (options[which].equals(makeAdmin)) {
            context = listener.activity.getApplicationContext();
            userId = listener.userId;
            labelId = listener.activity.labelUniqueId;
            fullName = this.fullName;
            labelsKey = this.labelsKey;
            listKey = this.listKey;
            roleName = this.roleName;
            callback = new AddAsAdminAction(this);
            AppPreferences.removeLabelMember(context, userId, labelId, fullName, labelsKey, listKey, roleName, callback);
        } else if (options[which].equals(removeUser)) {
            context = listener.activity.getApplicationContext();
            userId = listener.userId;
            labelId = listener.activity.labelUniqueId;
            fullName = this.fullName;
            labelsKey = this.labelsKey;
            listKey = this.listKey;
            roleName = this.roleName;
            callback = new RemoveMemberAction(this);
            AppPreferences.removeLabelMember(context, userId, labelId, fullName, labelsKey, listKey, roleName, callback);
        }
    }

}
