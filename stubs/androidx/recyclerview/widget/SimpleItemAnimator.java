// Stand-in for androidx.recyclerview (SimpleItemAnimator), written from the project's callers.
package androidx.recyclerview.widget;

/** An item animator with a switch for the change animations. */
public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
