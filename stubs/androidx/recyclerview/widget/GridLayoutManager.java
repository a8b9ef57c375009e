// Stand-in for androidx.recyclerview (GridLayoutManager), written from the project's callers.
package androidx.recyclerview.widget;

import android.content.Context;

/** Places the items in a grid of the given number of spans; here they are stacked in a column. */
public class GridLayoutManager extends LinearLayoutManager {

    private int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }
}
