// Stand-in for androidx.fragment (FragmentTransaction), written from the project's callers.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of fragment operations that runs as a whole when committed. A transaction added to the
 * back stack is undone by {@link FragmentManager#popBackStackImmediate()}.
 */
public class FragmentTransaction {

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_HIDE = 4;
    private static final int OP_SHOW = 5;
    private static final int OP_DETACH = 6;
    private static final int OP_ATTACH = 7;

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
    /** What actually ran, replace spelt out as removes and an add; undone in reverse order. */
    private final List<Op> mExecuted = new ArrayList<>();
    private boolean mAddToBackStack;
    private String mName;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAdd(0, fragment, tag, OP_ADD);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAdd(containerViewId, fragment, null, OP_ADD);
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

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(OP_HIDE, fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(OP_SHOW, fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    public boolean isEmpty() {
        return mOps.isEmpty();
    }

    public int commit() {
        return commitInternal();
    }

    public int commitAllowingStateLoss() {
        return commitInternal();
    }

    public void commitNow() {
        commitInternal();
    }

    public void commitNowAllowingStateLoss() {
        commitInternal();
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

    private int commitInternal() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        for (Op op : mOps) {
            run(op);
        }
        return mAddToBackStack ? mManager.addToBackStack(this) : -1;
    }

    private void run(Op op) {
        Fragment f = op.fragment;
        switch (op.cmd) {
            case OP_ADD:
                mManager.addFragment(f);
                mExecuted.add(op);
                break;
            case OP_REPLACE:
                for (Fragment old : mManager.addedIn(f.mContainerId)) {
                    if (old != f) {
                        mManager.removeFragment(old);
                        mExecuted.add(new Op(OP_REMOVE, old));
                    }
                }
                if (!f.mAdded) {
                    mManager.addFragment(f);
                    mExecuted.add(new Op(OP_ADD, f));
                }
                break;
            case OP_REMOVE:
                mManager.removeFragment(f);
                mExecuted.add(op);
                break;
            case OP_HIDE:
                mManager.showFragment(f, false);
                mExecuted.add(op);
                break;
            case OP_SHOW:
                mManager.showFragment(f, true);
                mExecuted.add(op);
                break;
            case OP_DETACH:
                mManager.detachFragment(f);
                mExecuted.add(op);
                break;
            default:
                mManager.attachFragment(f);
                mExecuted.add(op);
                break;
        }
    }

    /** Runs the opposite of each executed operation, last first. */
    void undo() {
        for (int i = mExecuted.size() - 1; i >= 0; i--) {
            Op op = mExecuted.get(i);
            switch (op.cmd) {
                case OP_ADD:
                    mManager.removeFragment(op.fragment);
                    break;
                case OP_REMOVE:
                    mManager.addFragment(op.fragment);
                    break;
                case OP_HIDE:
                    mManager.showFragment(op.fragment, true);
                    break;
                case OP_SHOW:
                    mManager.showFragment(op.fragment, false);
                    break;
                case OP_DETACH:
                    mManager.attachFragment(op.fragment);
                    break;
                default:
                    mManager.detachFragment(op.fragment);
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "FragmentTransaction{" + (mName != null ? mName : "") + "}";
    }
}
