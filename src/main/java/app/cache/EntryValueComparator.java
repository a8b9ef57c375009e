/*
 * Raw comparator ordering Map.Entry objects by their Integer values, ascending or descending as
 * chosen at construction.
 */
package app.cache;

import java.util.Comparator;
import java.util.Map;

public class EntryValueComparator implements Comparator {
    public final boolean ascending;

    public EntryValueComparator(boolean asc){
        ascending=asc;
    }
    @Override
    public int compare(Object o1, Object o2) {
        Map.Entry entry1=(Map.Entry)o1;
        Map.Entry entry2=(Map.Entry)o2;

        // These casts throw ClassCastException for non-Integer values, and a null value throws
        // NullPointerException.
        Integer value1=(Integer)entry1.getValue();
        Integer value2=(Integer)entry2.getValue();
        if(ascending) {
            return value1.compareTo(value2);
        } else {
            return value2.compareTo(value1);
        }
    }
}
