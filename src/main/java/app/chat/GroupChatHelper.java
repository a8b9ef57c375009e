/*
 * Static helpers that open group or direct chats through the chat UI and send role-based system
 * messages into a chat. openGroupChat opens a group only when both a Firebase user and a chat user
 * are logged in and that user is already a member; otherwise it attaches a value listener to the
 * group's database node. sendGroupSystemMessage maps a status string to a recipient, member,
 * reporter or review message. For replies, a key in the shared UserCache limits sending to once
 * per chat and role. The group-creation callbacks in this package call it once a group exists.
 */
package app.chat;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import app.preferences.AppPreferences;
import com.google.firebase.database.Query;
import app.label.LabelHelper;
import app.label.TagFilter;
import app.data.store.PostStore;
import app.ui.listeners.Note;
import app.cache.UserCache;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.ChatUI;

public class GroupChatHelper {
    /**
     * Reset to false at the start of every openGroupChat call.
     */
    public static boolean inProgress;

    /**
     * Opens a group chat from a Note and notifies the author if needed.
     */
    public static void openGroupChat(Context con, String title, String tag, String status, Note pendingRequest) {
        inProgress = false;
        // Both login checks must pass; if either fails, the method returns without opening or
        // loading anything.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (ChatManager.getInstance().isUserLogged()) {
                // Continue with the group chat once user is a member.
                IChatUser me = ChatManager.getInstance().getLoggedUser();
                // Here title acts as the group id: it is the membership key, the group to open,
                // and the child key looked up under groupsRef.
                if (AppPreferences.isGroupMember(title, me)) {
                    ChatUI.getInstance().openChatWithGroup(title, tag);
                    // The system message goes out only when both status and pendingRequest are
                    // given. The Note supplies the custom-label flag, labels, role level and the
                    // two ids, with author in the senderId slot and voteInfo in the userId slot.
                    if (status != null && pendingRequest != null) {
                        // Send chat group system message.
                        sendGroupSystemMessage(con, status, title, pendingRequest.isCustomLabelSet, pendingRequest.labels, pendingRequest.customLabelAuthorRole, pendingRequest.author, pendingRequest.voteInfo);
                    }
                } else {
                    // Load the group once from the database.
                    org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer synchronizer = ChatManager.getInstance().getGroupsSyncronizer();
                    org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer.OnGroupLoadedListener listener = new org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer.OnGroupLoadedListener() {

                    };
                    // addValueEventListener fires with the node's current value and again on each
                    // later change, staying registered until removed. On this branch the chat is
                    // not opened directly.
                    Query groupQuery = synchronizer.groupsRef.child(title);
                    org.ixnoto.android.core.chat_groups.syncronizers.GroupValueEventListener eventListener = new org.ixnoto.android.core.chat_groups.syncronizers.GroupValueEventListener(synchronizer, listener);
                    groupQuery.addValueEventListener(eventListener);
                }
            }
        }
    }

    /**
     * Sends the system messages that belong to a chat status.
     */
    public static void sendGroupSystemMessage(Context con, String status, String chatId, boolean isCustomRole, String customRole, int customRoleLevel, String senderId, String userId) {
        // Check input.
        if ((status == null) || status.isEmpty())
            return;

        // Determine processing sub-stage.
        boolean doReply = false;
        boolean toRecipient = false;
        boolean toMember = false;
        boolean toReporter = false;
        boolean doReview = false;
        String userName = "";
        ChatManager chatMgr;

        // "REPLY" targets the member, "REPLY-REPORT" the reporter, and "REPLY-ALL" and
        // "CREATE-CHAT-GROUP" the recipient; "CREATE-REVIEW-GROUP" selects the review message. Any
        // other status leaves every flag false, so nothing is sent.
        switch (status) {
            case "REPLY":
                doReply = true;
                toRecipient = false;
                toMember = true;
                toReporter = false;
                break;
            case "REPLY-REPORT":
                doReply = true;
                toRecipient = false;
                toMember = false;
                toReporter = true;
                break;
            case "REPLY-ALL":
            case "CREATE-CHAT-GROUP":
                doReply = true;
                toRecipient = true;
                toMember = false;
                toReporter = false;
                break;
            case "CREATE-REVIEW-GROUP":
                doReview = true;
                break;
            default:
                break;
        }

        // Send reply notifying post owner that someone posted on the note.
        if (doReply) {
            // Reply statuses send nothing unless isCustomRole is true.
            if (isCustomRole) {
                IChatUser me = ChatManager.getInstance().getLoggedUser();
                userName = (me != null) ? me.getFullName() : "";
                // The first valid label in customRole supplies the role name and code; a null code
                // ends processing without sending.
                String labels = LabelHelper.getFirstValidLabel(customRole);
                String roleName = LabelHelper.getLabelName(labels);
                String roleCode = LabelHelper.getLabelId(labels);
                if (roleCode != null) {
                    // The key joins chat and role, for example chat "g1" and role code "r7" give
                    // "g1:r7".
                    String labelId = chatId + ":" + roleCode;

                    // Send only once per chat and role.
                    if (UserCache.getInstance().cache.get(labelId) == null) {
                        // not cached yet
                        UserCache.getInstance().cache.put(labelId, "");

                        // The cache marker is written before any branch runs, so a later call with
                        // the same chat and role sends nothing for any status while the entry
                        // stays in the cache.
                        if (toRecipient) {
                            String groupPrompt = LabelHelper.getRoleDescription(con, roleCode);
                            // Text is the user's full name, " is ", the role description and " of
                            // " plus the role name. It is sent to userId in group mode.
                            String msgText = userName + " is " + groupPrompt + " of " + roleName;

                            // Send the system message to the recipient
                            chatMgr = ChatManager.getInstance();
                            chatMgr.sendSystemMessage(chatId, userId, msgText, "group", "system", null, null);
                        }
                        else if (toMember) {
                            // The member branch sends two direct messages to senderId. The first
                            // names senderId with a role level described against the group loaded
                            // for the role code. The second gives the current user's name with the
                            // role description.
                            String groupPrompt = LabelHelper.getRoleDescription(con, roleCode);
                            String roleResult = LabelHelper.describeRole(customRoleLevel, PostStore.loadGroup(con, roleCode));
                            String membMsg = senderId + " is " + roleResult + " of " + roleName;

                            // Send the system message to the member (conversation)
                            ChatManager.getInstance().sendSystemMessage(chatId, senderId, membMsg, "direct", "system", null, null);

                            String msgText = userName + " is " + groupPrompt + " of " + roleName;
                            chatMgr = ChatManager.getInstance();
                            chatMgr.sendSystemMessage(chatId, senderId, msgText, "direct", "system", null, null);
                        }
                        else
                            if (toReporter) {
                            // The reporter text uses only the role name, and is sent to userId in
                            // group mode.
                            String msgText = userName + " is reporting an issue to admins of " + roleName;

                            // Send the system message to the recipient
                            chatMgr = ChatManager.getInstance();
                            chatMgr.sendSystemMessage(chatId, userId, msgText, "group", "system", null, null);
                        }
                    }
                }
            }
        }

        // Send review request message
        else if (doReview) {
            // The review branch ignores isCustomRole and the role arguments and sends the fixed
            // text "User Reviews" to userId. It has no once-per-key check, so every call sends
            // again.
            IChatUser me = ChatManager.getInstance().getLoggedUser();
            userName = (me != null) ? me.getFullName() : "";
            String groupName = "User Reviews";

            // Send the system message to the recipient
            chatMgr = ChatManager.getInstance();
            chatMgr.sendSystemMessage(chatId, userId, groupName, "group", "system", null, null);
        }
    }

    /**
     * Opens a one-to-one chat.
     */
    public static void openConversation(String userId, String tag) {
        // Passes straight to the chat UI with no login check.
        ChatUI.getInstance().openConversationMessagesActivity(userId, tag);
    }
}
