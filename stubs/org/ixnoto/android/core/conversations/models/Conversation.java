// Stand-in replacement for the chat SDK: one entry of the logged user's conversation list
// (apps/<appId>/users/<uid>/conversations/<conversationId>).
package org.ixnoto.android.core.conversations.models;

import java.io.Serializable;

public class Conversation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The other user's id for a direct chat, the group id for a group chat.
     */
    private String conversationId;
    private String recipient;
    private String recipientFullName;
    private String sender;
    private String senderFullName;
    private String lastMessageText;
    /**
     * "direct" or "group".
     */
    private String channelType;
    /**
     * For group chats, the group's type: "normal", "report" or "review".
     */
    private String groupType;
    private long timestamp;
    private boolean isNew;

    public Conversation() {
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipientFullName() {
        return recipientFullName;
    }

    public void setRecipientFullName(String recipientFullName) {
        this.recipientFullName = recipientFullName;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderFullName() {
        return senderFullName;
    }

    public void setSenderFullName(String senderFullName) {
        this.senderFullName = senderFullName;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public long getTimestampLong() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isGroupChannel() {
        return "group".equals(channelType);
    }

    public boolean isReviewConversation() {
        return isGroupChannel() && "review".equals(groupType);
    }
}
