package app.ui.listeners;

import android.content.DialogInterface;

import org.ixnoto.android.core.ChatManager;

import e.j.a.follow.PersonBlockStore;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;

/**
 * Click listener applying the follow/block/report choices of the chat preference dialog.
 */
public class ChatPreferenceClickListener implements DialogInterface.OnClickListener {

    public final ChatTabFragment fragment;
    public final String chatId;

    public ChatPreferenceClickListener(ChatTabFragment chatTabFragment, String chatId) {
        this.fragment = chatTabFragment;
        this.chatId = chatId;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The owner flags hold the state before the dialog and the plain flags the chosen one. The
        // store is written only for a setting that changed.
        if (fragment.followingOwner != fragment.following) {
            PersonBlockStore.setFollowing(fragment.getContext(), chatId, fragment.following);
        }
        if (fragment.blockingOwner != fragment.blocking) {
            PersonBlockStore.setBlocked(fragment.getContext(), chatId, fragment.blocking);
        }
        // Each delta is -1, 0 or +1. For example, starting to follow gives followers = 1, and
        // blocking is left unchanged at 0.
        int followers = 0;
        int blocks = 0;
        // current user has stopped following chatId user
        if (fragment.followingOwner && !fragment.following) {
            followers = -1;
        }
        // current user has started following chatId user
        if (!fragment.followingOwner && fragment.following) {
            followers = 1;
        }
        // current user has stopped blocking chatId user
        if (fragment.blockingOwner && !fragment.blocking) {
            blocks = -1;
        }
        // current user has started blocking chatId user
        if (!fragment.blockingOwner && fragment.blocking) {
            blocks = 1;
        }
        // Stats are sent only when at least one setting changed.
        if (followers != 0 || blocks != 0) {
            PubSubHelper.addStats(chatId, followers, blocks, null);
        }
        String tag = ChatTabFragment.tag;
        // The chat id goes in both as the reported party and as the reported item.
        if (fragment.followingTags) {
            PubSubHelper.reportIssue(ChatManager.getInstance().getLoggedUser().getId(),
                    chatId, "chat", fragment.reportReason, chatId, LocationPrefs.lastFixedLocation);
        }
    }
}
