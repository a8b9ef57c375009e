// Stand-in for androidx.core (TaskStackBuilder), written from the project's callers.
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/** Builds the back stack of activities to start together: the parents of a target, then it. */
public final class TaskStackBuilder {

    /** The intents of the stack, the root first. */
    public final ArrayList<Intent> intents = new ArrayList<>();
    private final Context mSourceContext;

    private TaskStackBuilder(Context a) {
        mSourceContext = a;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    /** Adds, in front of what follows, the chain of parent activities declared for the class. */
    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        return addParentStack(new ComponentName(mSourceContext, sourceActivityClass));
    }

    public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
        int insertAt = intents.size();
        try {
            PackageManager pm = mSourceContext.getPackageManager();
            ComponentName current = sourceActivityName;
            while (true) {
                ActivityInfo info = pm.getActivityInfo(current, 0);
                String parent = info.parentActivityName;
                if (parent == null) {
                    break;
                }
                if (parent.charAt(0) == '.') {
                    parent = current.getPackageName() + parent;
                }
                current = new ComponentName(current.getPackageName(), parent);
                intents.add(insertAt, new Intent().setComponent(current));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
