/*
 * Carries a review's fields across the asynchronous chat-group creation. On success it saves the
 * group as a local conversation and sends the "CREATE-REVIEW-GROUP" system message. In every case
 * it publishes the review through PostStore.publishService, with a success flag and the group id,
 * which is null on failure. All fields are final and set only in the constructor.
 */
package app.chat;

import android.content.Context;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;

import app.preferences.AppPreferences;
import app.data.store.PostStore;

public class ReviewGroupCallback implements org.ixnoto.android.core.chat_groups.listeners.ChatGroupCreatedListener {
    public final int reviewType;
    public final boolean isVerified;
    public final int rating;
    public final boolean isEnabled;
    public final String ownerId;
    public final String reviewText;
    public final String reviewTitle;
    public final String reviewerId;
    public final String reviewerName;
    public final String reviewImage;
    public final String reviewUrl;
    public final boolean isAnonymous;
    public final String reviewNote;
    public final String reviewTag;
    public final Context appContext;
    public final String ownerName;
    public final String senderId;

    /**
     * ownerName comes before senderId here, while the field assignments and publishService use
     * different orders. Keep positional arguments matched by name.
     */
    public ReviewGroupCallback(Context appContext, String ownerId, String ownerName, String senderId, int reviewType, boolean isVerified, int rating, boolean isEnabled, String reviewText, String reviewTitle, String reviewerId, String reviewerName, String reviewImage, String reviewUrl, boolean isAnonymous, String reviewNote, String reviewTag) {
        this.appContext = appContext;
        this.ownerId = ownerId;
        this.senderId = senderId;
        this.ownerName = ownerName;
        this.reviewType = reviewType;
        this.isVerified = isVerified;
        this.rating = rating;
        this.isEnabled = isEnabled;
        this.reviewText = reviewText;
        this.reviewTitle = reviewTitle;
        this.reviewerId = reviewerId;
        this.reviewerName = reviewerName;
        this.reviewImage = reviewImage;
        this.reviewUrl = reviewUrl;
        this.isAnonymous = isAnonymous;
        this.reviewNote = reviewNote;
        this.reviewTag = reviewTag;
    }

    @Override
    public void onGroupCreated(ChatGroup chatGroup, ChatRuntimeException chatRuntimeException) {
        // Publish the review.
        boolean result = false;
        String groupId = null;
        if (chatRuntimeException == null) {
            result = true;
            Conversation conv = AppPreferences.toConversation(chatGroup);
            ChatManager.getInstance().getConversationsHandler().saveConversation(conv);
            // In the system-message call, the review branch ignores the isCustomRole, role and
            // level arguments. ownerName fills the unused senderId slot, and this.senderId fills
            // the userId slot, which receives the message.
            groupId = chatGroup.getGroupId();

            // Send system message group creation
            GroupChatHelper.sendGroupSystemMessage(this.appContext, "CREATE-REVIEW-GROUP", groupId, false, this.ownerId, -1, this.ownerName, this.senderId);
        }
        // publishService takes ownerName after reviewerId, unlike the constructor order.
        PostStore.publishService(this.appContext, this.reviewType, this.isVerified, this.rating, this.isEnabled, this.ownerId, this.senderId, this.reviewText, this.reviewTitle, this.reviewerId, this.ownerName, this.reviewerName, this.reviewImage, this.reviewUrl, this.isAnonymous, this.reviewNote, result, groupId, this.reviewTag);
    }

}
