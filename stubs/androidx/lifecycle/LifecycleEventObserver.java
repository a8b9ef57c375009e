// Stand-in for androidx.lifecycle (lifecycle-common), written from the project's callers.
package androidx.lifecycle;

/** Told of every lifecycle event of the owner it is added to. */
public interface LifecycleEventObserver extends LifecycleObserver {

    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
