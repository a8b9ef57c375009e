// Stand-in for androidx.recyclerview (GridLayoutManager), written from the project's callers.
package androidx.recyclerview.widget;

import android.content.Context;

/** Places the items in a grid of the given number of spans; here they are stacked in a column. */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
    }
}
