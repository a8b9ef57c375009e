// Stand-in for androidx.recyclerview (DefaultItemAnimator), written from the project's callers.
package androidx.recyclerview.widget;

/** The item animator a {@link RecyclerView} starts with. */
public class DefaultItemAnimator extends SimpleItemAnimator {
}
