package com.garranix.ripple.jobs;

import com.birbit.android.jobqueue.Job;

import e.c.a.a.n_2;
import e.c.a.a.p;
import app.chat.SilentConversationListener;

import n.b.a.c.b.b.b_2;
import n.b.a.c.d.e_2;
import n.b.a.c.e.a.a;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.conversations.models.Conversation;

/**
 * Deletes one-to-one conversations whose ids occur in the blocked string; group channels are never
 * touched.
 */
public class BlockingJob extends Job {

    public static final String TAG = BlockingJob.class.getSimpleName();

    private String mBlockedPersons;

    public BlockingJob(String blockedPersons, String entryId) {
        super(createParams(entryId));

        mBlockedPersons = blockedPersons;
    }

    private static n_2 createParams(String entryId) {
        n_2 params = new n_2(94);
        params.a = entryId;
        params.a(entryId);
        // The field NoteTTLTimerJob fills with its delay; 0 here.
        params.c = 0L;
        return params;
    }

    @Override
    public void b() {

    }

    @Override
    public void d() throws Throwable {
        String blocked = mBlockedPersons;

        long currentDateTime = System.currentTimeMillis();
        e_2 handler = ChatManager.getInstance().getConversationsHandler();
        b_2 synchronizer = ChatManager.getInstance().getGroupsSyncronizer();
        // If either chat handler is missing, the job does nothing and still completes.
        if(handler != null && synchronizer != null) {

            // A null or empty blocked string makes the run a no-op.
            if (blocked != null && !blocked.isEmpty()) {
                // check each conversation to see if there's a need to delete any
                for (Conversation conversation : handler.b) {
                    String conversationId = conversation.getConversationId();
                    String recipientUserId = conversation.getRecipient();
                    String recipientFullName = conversation.getRecipientFullName();
                    boolean groupChat = conversation.isGroupChannel();
                    long lastActivityTime = conversation.getTimestampLong();

                    if (groupChat == false) {
                        // This is a substring test on the whole string, with no separator parsing,
                        // so an id matches wherever it occurs in it.
                        if (blocked.contains(conversationId)) {
                            a messagesHandler = ChatManager.getInstance().getConversationMessagesHandler(recipientUserId, recipientFullName);
                            // A recipient without a messages handler still has its conversation
                            // removed below.
                            if (messagesHandler != null) {
                                messagesHandler.d.o();
                            }
                            synchronizer.f(conversationId);
                            handler.c(conversationId, new SilentConversationListener());
                        }
                    }
                }

            }
        }
    }

    @Override
    public void c(int i, Throwable thrwbl) {

    }

    @Override
    public p e(Throwable thrwbl, int i, int i2) {
        // The same result is returned for every failure, whatever the run count.
        return p.a;
    }
}
