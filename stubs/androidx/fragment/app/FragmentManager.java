// Stand-in for androidx.fragment (FragmentManager), written from the project's callers.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the fragments of an activity (or of a parent fragment) and moves each one to the state
 * of its host: a fragment's view is created into the container view with the id it was added
 * with, and its lifecycle callbacks run as the host is created, started, resumed, paused,
 * stopped and destroyed. Transactions run when they are committed.
 */
public class FragmentManager {

    private final FragmentActivity mHost;
    private final Fragment mParent;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private int mCurState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragments currently added, in the order they were added. */
    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(mAdded));
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    // ---- used by transactions -----------------------------------------------------------------

    void addFragment(Fragment f) {
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mFragmentManager = this;
        f.mDetached = false;
        f.mAdded = true;
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        mAdded.add(f);
        moveToState(f);
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f);
        mActive.remove(f);
    }

    void detachFragment(Fragment f) {
        if (f.mDetached) {
            return;
        }
        f.mDetached = true;
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f);
    }

    void attachFragment(Fragment f) {
        if (!f.mDetached) {
            return;
        }
        f.mDetached = false;
        if (!mAdded.contains(f)) {
            mAdded.add(f);
        }
        f.mAdded = true;
        moveToState(f);
    }

    /** Fragments now in the given container, in the order they were added. */
    List<Fragment> addedIn(int containerId) {
        List<Fragment> result = new ArrayList<>();
        for (Fragment f : mAdded) {
            if (f.mContainerId == containerId) {
                result.add(f);
            }
        }
        return result;
    }

    // ---- moving fragments with the host ---------------------------------------------------------

    /** Moves this manager, and every fragment it holds, to the given state. */
    void moveTo(int newState) {
        if (newState == mCurState) {
            return;
        }
        mCurState = newState;
        List<Fragment> fragments = new ArrayList<>(mActive);
        if (newState < Fragment.RESUMED) {
            // Going down, the last added fragment goes first.
            Collections.reverse(fragments);
        }
        for (Fragment f : fragments) {
            if (mActive.contains(f)) {
                moveToState(f);
            }
        }
    }

    private FragmentActivity host() {
        return mParent != null ? mParent.mHost : mHost;
    }

    private int targetState(Fragment f) {
        int target = mCurState;
        if (!f.mAdded) {
            target = f.mDetached ? Math.min(target, Fragment.CREATED) : Fragment.INITIALIZING;
        }
        return target;
    }

    private void moveToState(Fragment f) {
        int target = targetState(f);
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(host());
                    f.mState = Fragment.ATTACHED;
                    break;
                case Fragment.ATTACHED:
                    f.performCreate(null);
                    break;
                case Fragment.CREATED:
                    f.performCreateView(findContainer(f));
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
            target = targetState(f);
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.performDestroy();
                    break;
                default:
                    f.performDetach();
                    break;
            }
            target = targetState(f);
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainerId == 0) {
            return null;
        }
        View container;
        if (mParent != null) {
            container = mParent.mView != null ? mParent.mView.findViewById(f.mContainerId) : null;
        } else {
            container = host() != null ? host().findViewById(f.mContainerId) : null;
        }
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(f.mContainerId) + " for fragment " + f);
        }
        return (ViewGroup) container;
    }
}
