// Stand-in for androidx.fragment (Fragment), written from the project's callers.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * A part of a screen with its own lifecycle. Its {@link FragmentManager} moves it through the
 * states of its host: attach and create, then the view (created into its container), activity
 * created, start and resume, and back down again.
 */
public class Fragment implements LifecycleOwner, ViewModelStoreOwner {

    static final int INITIALIZING = -1;
    static final int ATTACHED = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    FragmentActivity mHost;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mDetached;
    ViewGroup mContainer;
    View mView;
    Bundle mArguments;

    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private ViewLifecycle mViewLifecycleOwner;
    private ViewModelStore mViewModelStore;

    public Fragment() {
    }

    // ---- arguments and host -------------------------------------------------------------------

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            // The library throws IllegalStateException here when the fragment has not been
            // attached. This stub builds a manager with whatever host is set, null included.
            mChildFragmentManager = new FragmentManager(mHost, this);
            mChildFragmentManager.moveTo(childStateFor(mState));
        }
        return mChildFragmentManager;
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    /**
     * The flag is dropped in this stub. The library records it and asks the host to rebuild its
     * options menu.
     */
    public void setHasOptionsMenu(boolean hasMenu) {
    }

    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    public void startActivity(Intent intent, Bundle options) {
        requireActivity().startActivity(intent, options);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /** The lifecycle of this fragment's view: from the view's creation to its destruction. */
    public LifecycleOwner getViewLifecycleOwner() {
        if (mViewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when "
                    + "getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        return mViewLifecycleOwner;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // The library throws IllegalStateException for a fragment that is not attached to a
        // fragment manager. This stub makes a store on the first call in any state.
        if (mViewModelStore == null) {
            mViewModelStore = new ViewModelStore();
        }
        return mViewModelStore;
    }

    // ---- callbacks the app overrides ----------------------------------------------------------

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    // ---- steps run by the fragment manager ----------------------------------------------------

    /** The state a child fragment manager may reach while this fragment is in the given state. */
    static int childStateFor(int state) {
        return state < ATTACHED ? INITIALIZING : state;
    }

    /**
     * This stub does not check that overrides of onAttach and the other callbacks call through to
     * super, so a missing super call raises no SuperNotCalledException as it would in the library.
     */
    void performAttach(FragmentActivity host) {
        mHost = host;
        onAttach(host);
    }

    void performCreate(Bundle savedInstanceState) {
        mState = CREATED;
        onCreate(savedInstanceState);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(CREATED);
        }
    }

    void performCreateView(ViewGroup container) {
        mContainer = container;
        mViewLifecycleOwner = new ViewLifecycle();
        LayoutInflater inflater = LayoutInflater.from(mHost);
        // Saved state is never passed on in this stub: onCreateView, onViewCreated and
        // onActivityCreated all receive null here. The library passes the fragment's saved
        // instance state.
        mView = onCreateView(inflater, container, null);
        if (mView == null) {
            mViewLifecycleOwner = null;
            return;
        }
        mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (container != null) {
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            container.addView(mView);
        }
        onViewCreated(mView, null);
    }

    void performActivityCreated() {
        mState = ACTIVITY_CREATED;
        onActivityCreated(null);
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(ACTIVITY_CREATED);
        }
    }

    void performStart() {
        mState = STARTED;
        onStart();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(STARTED);
        }
    }

    void performResume() {
        mState = RESUMED;
        onResume();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(RESUMED);
        }
    }

    void performPause() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(STARTED);
        }
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mState = STARTED;
        onPause();
    }

    void performStop() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(ACTIVITY_CREATED);
        }
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        mState = ACTIVITY_CREATED;
        onStop();
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(CREATED);
        }
        mState = CREATED;
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        onDestroyView();
        if (mContainer != null && mView != null) {
            mContainer.removeView(mView);
        }
        mView = null;
        mContainer = null;
        mViewLifecycleOwner = null;
    }

    void performDestroy() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(INITIALIZING);
        }
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mState = ATTACHED;
        onDestroy();
        if (mViewModelStore != null) {
            // The store is cleared on every destroy in this stub. The library keeps a fragment's
            // ViewModels across a configuration change.
            mViewModelStore.clear();
        }
    }

    void performDetach() {
        mState = INITIALIZING;
        onDetach();
        mHost = null;
    }

    /** The lifecycle owner of this fragment's current view. */
    private final class ViewLifecycle implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
