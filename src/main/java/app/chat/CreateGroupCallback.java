/*
 * Carries a note's publishing parameters across the asynchronous chat-group creation. On success
 * it saves the group as a local conversation and sends the "CREATE-CHAT-GROUP" system message. In
 * every case it passes all stored fields to PostStore.publishNote, with a success flag and the new
 * group id, which is null on failure. Every field is final and set only in the constructor, so the
 * callback holds no changing state.
 */
package app.chat;

import android.content.Context;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;

import app.preferences.AppPreferences;
import app.data.store.PostStore;

public class CreateGroupCallback implements org.ixnoto.android.core.chat_groups.listeners.ChatGroupCreatedListener {
    public final String chatId;
    public final int roleValue;
    public final String userId;
    public final String senderId;
    public final Context appContext;
    public final boolean notify;
    public final int groupType;
    public final boolean enabled;
    public final int count;
    public final boolean isModerated;
    public final String adminIds;
    public final String memberIds;
    public final String moderatorIds;
    public final String moderatorName;
    public final String currRating;
    public final String assistMessage;
    public final String safeMessage;
    public final boolean isAssistSet;
    public final double latitude;
    public final double longitude;
    public final int ttlHours;
    public final boolean isPrivate;
    public final String title;
    public final boolean isMuted;
    public final String uniqueId;
    public final long latestTime;
    public final boolean isSafe;
    public final String safeStatus;
    public final boolean canSend;
    public final String sendRoles;
    public final int userRole;
    public final int groupRole;
    public final String assistText;
    public final String safeText;
    public final int ttl;
    public final String reportId;
    public final String reportGroup;

/**
 * The parameter order here differs from the field order and from publishNote's argument order.
 * Many neighbouring parameters share a type, so a swapped argument still compiles; match positions
 * by name when adding or removing one.
 */
public CreateGroupCallback(Context appContext, boolean notify, String chatId, int roleValue, String userId, String senderId, int groupType, boolean enabled, int count, boolean isModerated, String adminIds, String memberIds, String moderatorIds, String moderatorName, String currRating, String assistMessage, String safeMessage, boolean isAssistSet, double latitude, double longitude, int ttlHours, boolean isPrivate, String title, boolean isMuted, String uniqueId, long latestTime, boolean isSafe, String safeStatus, boolean canSend, String sendRoles, int userRole, int groupRole, String assistText, String safeText, int ttl, String reportId, String reportGroup) {
    this.appContext = appContext;
    this.notify = notify;
    this.chatId = chatId;
    this.roleValue = roleValue;
    this.userId = userId;
    this.senderId = senderId;
    this.groupType = groupType;
    this.enabled = enabled;
    this.count = count;
    this.isModerated = isModerated;
    this.adminIds = adminIds;
    this.memberIds = memberIds;
    this.moderatorIds = moderatorIds;
    this.moderatorName = moderatorName;
    this.currRating = currRating;
    this.assistMessage = assistMessage;
    this.safeMessage = safeMessage;
    this.isAssistSet = isAssistSet;
    this.latitude = latitude;
    this.longitude = longitude;
    this.ttlHours = ttlHours;
    this.isPrivate = isPrivate;
    this.title = title;
    this.isMuted = isMuted;
    this.uniqueId = uniqueId;
    this.latestTime = latestTime;
    this.isSafe = isSafe;
    this.safeStatus = safeStatus;
    this.canSend = canSend;
    this.sendRoles = sendRoles;
    this.userRole = userRole;
    this.groupRole = groupRole;
    this.assistText = assistText;
    this.safeText = safeText;
    this.ttl = ttl;
    this.reportId = reportId;
    this.reportGroup = reportGroup;
    }


/**
 * When ex is non-null, result stays false and groupId null, but publishNote still runs. The note
 * is published either way, and the result flag tells whether a group exists.
 */
@Override
public void onGroupCreated(ChatGroup grp, ChatRuntimeException ex)
    {
    boolean result = false;
    String groupId = null;
    if (ex == null) {
        result = true;
        Conversation conv = AppPreferences.toConversation(grp);
        ChatManager.getInstance().getConversationsHandler().saveConversation(conv);
        // groupId is both the chat that receives the system message and the group id handed to
        // publishNote. In that call, notify fills the isCustomRole slot, chatId the customRole
        // label slot and roleValue the role level, while userId and senderId go into the senderId
        // and userId slots in that order.
        groupId = grp.getGroupId();

        // Send system message group creation
        GroupChatHelper.sendGroupSystemMessage(this.appContext, "CREATE-CHAT-GROUP", groupId, this.notify, this.chatId, this.roleValue, this.userId, this.senderId);
        }

    // Publish the note with the group creation result.
    PostStore.publishNote(this.appContext, this.groupType, this.enabled, this.count, this.isModerated, this.chatId, this.senderId, this.adminIds, this.memberIds, this.userId, this.moderatorIds, this.moderatorName, this.currRating, this.assistMessage, this.safeMessage, this.isAssistSet, this.latitude, this.longitude, this.ttlHours, this.isPrivate, this.title, this.isMuted, this.uniqueId, this.latestTime, this.isSafe, this.safeStatus, result, groupId, this.canSend, this.sendRoles, this.userRole, this.groupRole, this.assistText, this.notify, this.safeText, this.ttl, this.roleValue, this.reportId, this.reportGroup);
    }

}
