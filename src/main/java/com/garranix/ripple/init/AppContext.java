package com.garranix.ripple.init;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.firebase.auth.FirebaseAuth;
import com.garranix.ripple.R;

import app.login.LoginCallback;

import app.preferences.AppPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.ixnoto.android.ui.messages.listeners.OnMessageClickListener;
import org.ixnoto.android.utils.IOUtils;

/**
 * Application subclass that sets the static instance and, when Firebase already has a signed-in
 * user and a cached chat user file exists, starts and configures the chat SDK before any activity
 * runs.
 */
public class AppContext extends Application {

    /**
     * Assigned in onCreate, so it is still null while attachBaseContext runs.
     */
    public static AppContext instance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // install the MultiDex support library
        Set<File> installedApks = MultiDex.installedApks;
        Log.i("MultiDex", "Installing application");
        String result;
        // When MultiDex.vmHasMultidexSupport is set, nothing is patched and only the log line below is written.
        if (MultiDex.vmHasMultidexSupport) {
            result = "VM has multidex support, MultiDex support library is disabled.";
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e2) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e2);
                    applicationInfo = null;
                }
                // A null ApplicationInfo returns straight away, so the final result line is not
                // logged on this path.
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                MultiDex.installSecondaryDexes(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir), "secondary-dexes", "", true);
                result = "install done";
            } catch (Exception e3) {
                Log.e("MultiDex", "MultiDex installation failure", e3);
                // Any install failure is rethrown unchecked and stops application start; only the
                // cause's message is carried over, not the cause itself.
                throw new RuntimeException("MultiDex installation failed (" + e3.getMessage() + ").");
            }
        }
        Log.i("MultiDex", result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the chat setup below passes instance as the context.
        instance = this;

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        ChatManager.Options.Builder optionsBuilder = new ChatManager.Options.Builder(getString(R.string.chat_firebase_appId));
        optionsBuilder.databaseUrl = getString(R.string.chat_firebase_url);
        optionsBuilder.storageBucket = getString(R.string.chat_firebase_storage_bucket);
        ChatManager.Options options = new ChatManager.Options(optionsBuilder);

        // getting the current authenticated user with FirebaseAuth SDK
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // if there is a logged user on the Firebase side
        if (currentUser != null) {
            // restoring the cached chat21 user object
            Object object = IOUtils.getObjectFromFile(instance, "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            // if exists the cached chat21 user object
            if (object != null) {
                // getting the cached chat21 user object
                IChatUser chatUser = (IChatUser) IOUtils.getObjectFromFile(instance, "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
                // start the Chat21 SDK
                ChatManager.start(this, options, chatUser);
                // synchronizing the cached chat21 users
                ContactsSynchronizer contactsSynchronizer = ChatManager.getInstance().getContactsSynchronizer();
                if (chatUser == null) {
                    contactsSynchronizer.fetchContact(currentUser.getUid(), new LoginCallback(this));
                } else {
                    // Throws NullPointerException before the try block when no synchronizer
                    // exists, so that case is not reported through f.
                    Objects.requireNonNull(contactsSynchronizer);
                    try {
                        contactsSynchronizer.cacheContact(chatUser);
                        contactsSynchronizer.notifyContactLoaded(chatUser, null);
                    } catch (Exception e2) {
                        // A failure in h or the first f is reported by calling f again with a null
                        // user and the wrapped exception.
                        contactsSynchronizer.notifyContactLoaded(null, new ChatRuntimeException(e2));
                    }
                }
                // Chat21 UI configuration
                ChatUI.getInstance().setContext(instance);
                ChatUI.getInstance().enableGroups(true);

                // set the listener of the message's url links clicks, defined in the Application's context,
                // listened by all the chat activities
                ChatUI.getInstance().setOnMessageClickListener(new OnMessageClickListener() {
                    @Override
                    public void G(TextView textView, ClickableSpan clickableSpan) {
                        // The cast assumes every clicked span is a URLSpan; any other
                        // ClickableSpan type throws ClassCastException.
                        URLSpan span = (URLSpan) clickableSpan;
                        String url = span.getURL();
                        Uri uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK is needed because this starts an activity from the Application
                        // context, not from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                // set the listener of the "new conversation click", defined in the Application's context,
                // listened by all the chat activities
                ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
                });
            }
        }

        // initializing once, guarded by the class lock
        synchronized (AppPreferences.class) {
            // Checked while holding the class lock, so initJobManager is only called while
            // AppPreferences.jobManager is null, even if several threads get here.
            if (AppPreferences.jobManager == null) {
                AppPreferences.initJobManager(this);
            }
        }
    }

}
