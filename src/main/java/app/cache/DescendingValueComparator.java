/*
 * Casts both arguments to Map.Entry and needs values that are mutually Comparable, or a
 * ClassCastException follows.
 */
package app.cache;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by value, largest first.
 */
public class DescendingValueComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Map.Entry e1 = (Map.Entry)o1;
        Map.Entry e2 = (Map.Entry)o2;
        return ((Comparable) e2.getValue()).compareTo(e1.getValue());
    }
}
