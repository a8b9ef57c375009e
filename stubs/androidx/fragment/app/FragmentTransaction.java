// Stand-in for androidx.fragment (FragmentTransaction), written from the project's callers.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/** A set of fragment operations that runs as a whole when committed. */
public class FragmentTransaction {

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_DETACH = 4;
    private static final int OP_ATTACH = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final List<Op> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAdd(containerViewId, fragment, tag, OP_ADD);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        return doAdd(containerViewId, fragment, tag, OP_REPLACE);
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment));
        return this;
    }

    /** Runs the operations now; there is no back stack here, so the result is always -1. */
    public int commit() {
        // The operations run at once here, unlike androidx, where commit only schedules them to
        // run later on the main thread.
        commitNowAllowingStateLoss();
        return -1;
    }

    public void commitNowAllowingStateLoss() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        for (Op op : mOps) {
            run(op);
        }
    }

    private FragmentTransaction doAdd(int containerViewId, Fragment fragment, String tag, int cmd) {
        if (tag != null) {
            if (fragment.mTag != null && !tag.equals(fragment.mTag)) {
                throw new IllegalStateException("Can't change tag of fragment " + fragment
                        + ": was " + fragment.mTag + " now " + tag);
            }
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            if (fragment.mContainerId != 0 && fragment.mContainerId != containerViewId) {
                throw new IllegalStateException("Can't change container ID of fragment " + fragment
                        + ": was " + fragment.mContainerId + " now " + containerViewId);
            }
            fragment.mContainerId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void run(Op op) {
        Fragment f = op.fragment;
        switch (op.cmd) {
            case OP_ADD:
                mManager.addFragment(f);
                break;
            case OP_REPLACE:
                for (Fragment old : mManager.addedIn(f.mContainerId)) {
                    if (old != f) {
                        mManager.removeFragment(old);
                    }
                }
                if (!f.mAdded) {
                    mManager.addFragment(f);
                }
                break;
            case OP_REMOVE:
                mManager.removeFragment(f);
                break;
            case OP_DETACH:
                mManager.detachFragment(f);
                break;
            default:
                mManager.attachFragment(f);
                break;
        }
    }
}
