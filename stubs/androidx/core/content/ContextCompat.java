// Stand-in for androidx.core (ContextCompat), written from the project's callers.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

/** Context helpers that answer from the platform. */
public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
