/*
 * Background job for the job queue that deletes one-to-one chat conversations matching a string of
 * blocked identifiers. onRun fetches the conversations handler and the groups synchroniser from
 * ChatManager. For each non-group conversation whose id occurs in that string, it clears the
 * stored messages, leaves the conversation's group and deletes the conversation silently. Nothing
 * happens when either helper is null or the string is null or empty.
 */
package com.garranix.ripple.jobs;

import com.birbit.android.jobqueue.Job;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import app.chat.SilentConversationListener;

import org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer;
import org.ixnoto.android.core.conversations.ConversationsHandler;
import org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.conversations.models.Conversation;

public class BlockingJob extends Job {

    public static final String TAG = BlockingJob.class.getSimpleName();

    private String mBlockedPersons;

    public BlockingJob(String blockedPersons, String entryId) {
        super(createParams(entryId));

        mBlockedPersons = blockedPersons;
    }

    private static Params createParams(String entryId) {
        // Jobs sharing entryId are grouped, so the queue runs them one at a time, and the tag lets
        // them be cancelled by that id; zero delay makes the job eligible at once.
        Params params = new Params(94);
        params.groupBy(entryId);
        params.addTags(entryId);
        params.delayInMs(0L);
        return params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String blocked = mBlockedPersons;

        long currentDateTime = System.currentTimeMillis();
        ConversationsHandler handler = ChatManager.getInstance().getConversationsHandler();
        GroupsSyncronizer synchronizer = ChatManager.getInstance().getGroupsSyncronizer();
        if(handler != null && synchronizer != null) {

            if (blocked != null && !blocked.isEmpty()) {
                // check each conversation to see if there's a need to delete any
                for (Conversation conversation : handler.conversations) {
                    String conversationId = conversation.getConversationId();
                    String recipientUserId = conversation.getRecipient();
                    String recipientFullName = conversation.getRecipientFullName();
                    boolean groupChat = conversation.isGroupChannel();
                    long lastActivityTime = conversation.getTimestampLong();

                    if (groupChat == false) {
                        // String.contains is a substring test, so a conversation matches if its id
                        // appears anywhere in mBlockedPersons, for example the id "u42" inside
                        // "u17,u42".
                        if (blocked.contains(conversationId)) {
                            ConversationMessagesHandler messagesHandler = ChatManager.getInstance().getConversationMessagesHandler(recipientUserId, recipientFullName);
                            if (messagesHandler != null) {
                                messagesHandler.messagesRef.removeValue();
                            }
                            synchronizer.leaveGroup(conversationId);
                            handler.deleteConversation(conversationId, new SilentConversationListener());
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onCancel(int i, Throwable thrwbl) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable thrwbl, int i, int i2) {
        // Every failure asks the queue to run the job again, within the queue's own retry limit.
        return RetryConstraint.RETRY;
    }
}
