/*
 * After a report group is created, saves it as a local conversation, then marks the object row in
 * the content provider with report_group_set 1 and the new group id. It then opens the group and
 * sends the pending message through GroupChatHelper.openGroupChat. When creation fails, nothing is
 * done.
 */
package app.chat;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.ui.listeners.Note;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;

import app.preferences.AppPreferences;
import app.data.store.PostStore;

public class ReportGroupCallback implements org.ixnoto.android.core.chat_groups.listeners.ChatGroupCreatedListener {
    public final Note pendingRequest;
    public final Context appContext;
    public final int conversationRowId;
    public final String title;
    public final String message;

    @Override
    public void onGroupCreated(ChatGroup chatGroup, ChatRuntimeException chatRuntimeException) {
        if (chatRuntimeException == null) {
            Conversation conv = AppPreferences.toConversation(chatGroup);
            ChatManager.getInstance().getConversationsHandler().saveConversation(conv);
            // reportId is the group id for both the row update and openGroupChat. There it fills
            // the title slot, this.title fills the tag slot, and message becomes the status that
            // selects the system messages.
            String reportId = chatGroup.getGroupId();

            // Update local DB
            String tag = PostStore.TAG;
            ContentValues values = new ContentValues();
            values.put("report_group_set", Integer.valueOf(1));
            values.put("report_group", reportId);
            // A row id of zero or below skips the database write, but the group is still opened.
            if (this.conversationRowId > 0) {
                this.appContext.getContentResolver()
                        .update(ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, this.conversationRowId), values, null, null);
            }

            // Open the chat group and send the report message, if possible.
            GroupChatHelper.openGroupChat(this.appContext, reportId, title, this.message, this.pendingRequest);
        }
    }

    public ReportGroupCallback(Context appContext, int conversationRowId, String title, String message, Note pendingRequest) {
        this.appContext = appContext;
        this.conversationRowId = conversationRowId;
        this.title = title;
        this.message = message;
        this.pendingRequest = pendingRequest;
    }

}
