// Stand-in replacement for the chat SDK: entry point holding the logged user and the handlers.
// Data lives in the Firebase Realtime Database under apps/<appId>/ (contacts, groups,
// users/<uid>/conversations, users/<uid>/messages); the logged user is saved to the app's files
// folder as _SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER.
package org.ixnoto.android.core;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.ixnoto.android.core.chat_groups.syncronizers.GroupsSyncronizer;
import org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer;
import org.ixnoto.android.core.conversations.ConversationsHandler;
import org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.utils.IOUtils;
import org.ixnoto.android.utils.StringUtils;

public class ChatManager {

    /**
     * Name of the file (in the app's files folder) that holds the serialised logged user.
     */
    public static final String _SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER =
            "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER";

    private static final ChatManager instance = new ChatManager();

    private Context context;
    private IChatUser loggedUser;
    private ContactsSynchronizer contactsSynchronizer;
    private GroupsSyncronizer groupsSyncronizer;
    private ConversationsHandler conversationsHandler;
    private final Map<String, ConversationMessagesHandler> conversationMessagesHandlers = new ConcurrentHashMap<>();

    private ChatManager() {
    }

    public static ChatManager getInstance() {
        return instance;
    }

    /**
     * Starts the chat for this user: keeps the context, saves the user to the logged-user file and
     * starts listening to the user's conversations and groups.
     */
    public static void start(Context context, Options options, IChatUser currentUser) {
        ChatManager chatManager = getInstance();
        chatManager.context = context.getApplicationContext();
        chatManager.setLoggedUser(currentUser);
        chatManager.getConversationsHandler();
        chatManager.getGroupsSyncronizer();
    }

    public Context getContext() {
        return context;
    }

    public IChatUser getLoggedUser() {
        return loggedUser;
    }

    public boolean isUserLogged() {
        return loggedUser != null;
    }

    /**
     * Sets the logged user and saves it to the logged-user file (once a context is known). A
     * different user drops the handlers of the previous one.
     */
    public synchronized void setLoggedUser(IChatUser user) {
        boolean sameUser = loggedUser != null && user != null
                && Objects.equals(loggedUser.getId(), user.getId());
        if (!sameUser) {
            if (conversationsHandler != null) {
                conversationsHandler.disconnect();
            }
            conversationsHandler = null;
            if (groupsSyncronizer != null) {
                groupsSyncronizer.disconnect();
            }
            groupsSyncronizer = null;
            conversationMessagesHandlers.clear();
        }
        loggedUser = user;
        if (context != null && user != null) {
            IOUtils.saveObjectToFile(context, user, _SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER);
        }
    }

    public synchronized ContactsSynchronizer getContactsSynchronizer() {
        if (contactsSynchronizer == null) {
            contactsSynchronizer = new ContactsSynchronizer(appReference().child("contacts"));
        }
        return contactsSynchronizer;
    }

    /**
     * Null while no user is logged; follows the user's groups from its creation.
     */
    public synchronized GroupsSyncronizer getGroupsSyncronizer() {
        if (groupsSyncronizer == null && loggedUser != null) {
            groupsSyncronizer = new GroupsSyncronizer(appReference().child("groups"), loggedUser);
            groupsSyncronizer.connect();
        }
        return groupsSyncronizer;
    }

    /**
     * Null while no user is logged.
     */
    public synchronized ConversationsHandler getConversationsHandler() {
        if (conversationsHandler == null && loggedUser != null) {
            conversationsHandler = new ConversationsHandler(
                    appReference().child("users").child(loggedUser.getId()).child("conversations"), context);
            conversationsHandler.connect();
        }
        return conversationsHandler;
    }

    /**
     * The messages handler of the conversation with this user or group (created on first use);
     * null while no user is logged.
     */
    public synchronized ConversationMessagesHandler getConversationMessagesHandler(String recipientId, String recipientFullName) {
        if (loggedUser == null) {
            return null;
        }
        ConversationMessagesHandler handler = conversationMessagesHandlers.get(recipientId);
        if (handler == null) {
            handler = new ConversationMessagesHandler(appReference(), loggedUser, recipientId, recipientFullName);
            conversationMessagesHandlers.put(recipientId, handler);
        }
        return handler;
    }

    /**
     * The messages handlers created so far, by recipient id.
     */
    public Map<String, ConversationMessagesHandler> getAllConversationMessagesHandler() {
        return conversationMessagesHandlers;
    }

    /**
     * Sends a message shown as coming from "System" to a user ("direct") or a group ("group").
     */
    public void sendSystemMessage(String recipientId, String recipientFullName, String text, String channelType,
                                  String type, Map<String, Object> metadata, Map<String, Object> attributes) {
        ConversationMessagesHandler handler = getConversationMessagesHandler(recipientId, recipientFullName);
        handler.sendMessage("System", type, text, channelType, metadata, attributes);
    }

    /**
     * apps/<appId> in the configured database, or in the default one.
     */
    private static DatabaseReference appReference() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference root;
        if (StringUtils.isValid(Options.databaseUrl)) {
            root = database.getReferenceFromUrl(Options.databaseUrl);
        } else {
            root = database.getReference();
        }
        return root.child("apps").child(Options.appId);
    }

    /**
     * Chat configuration; building one sets the static values read by the chat classes.
     */
    public static class Options {

        public static String appId;
        public static String databaseUrl;
        public static String storageBucket;

        public Options(Builder builder) {
            appId = builder.appId;
            databaseUrl = builder.databaseUrl;
            storageBucket = builder.storageBucket;
        }

        public static class Builder {

            public final String appId;
            /**
             * Database URL.
             */
            public String databaseUrl;
            /**
             * Storage bucket.
             */
            public String storageBucket;

            public Builder(String appId) {
                this.appId = appId;
            }
        }
    }
}
