// Stand-in for androidx.localbroadcastmanager (LocalBroadcastManager), written from the project's callers.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside the app: an intent sent here goes to each receiver registered here whose
 * filter matches it, on the main thread, after the sending code has returned.
 */
public final class LocalBroadcastManager {

    private static final Object LOCK = new Object();
    private static LocalBroadcastManager sInstance;

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final Context mAppContext;
    private final Handler mHandler;
    private final List<Registration> mRegistrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(context.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // Unlike androidx, which uses the application context alone, this stub falls back
                // to the given context when getApplicationContext() returns null.
                Context app = context.getApplicationContext();
                sInstance = new LocalBroadcastManager(app != null ? app : context);
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            mRegistrations.removeIf(r -> r.receiver == receiver);
        }
    }

    /** Queues the intent for the matching receivers; true when at least one matches. */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> receivers = matching(intent);
        if (receivers.isEmpty()) {
            return false;
        }
        Runnable deliver = () -> {
            for (BroadcastReceiver receiver : receivers) {
                if (isRegistered(receiver)) {
                    receiver.onReceive(mAppContext, intent);
                }
            }
        };
        mHandler.post(deliver);
        return true;
    }

    private List<BroadcastReceiver> matching(Intent intent) {
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        List<BroadcastReceiver> receivers = new ArrayList<>();
        synchronized (mRegistrations) {
            for (Registration r : mRegistrations) {
                int match = r.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                if (match >= 0 && !receivers.contains(r.receiver)) {
                    receivers.add(r.receiver);
                }
            }
        }
        return receivers;
    }

    private boolean isRegistered(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            for (Registration r : mRegistrations) {
                if (r.receiver == receiver) {
                    return true;
                }
            }
            return false;
        }
    }
}
