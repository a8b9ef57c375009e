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

        Integer value1=(Integer)entry1.getValue();
        Integer value2=(Integer)entry2.getValue();
        if(ascending) {
            return ((Integer) value1).compareTo((Integer)value2);
        } else {
            return ((Integer) value2).compareTo((Integer)value1);
        }
    }
}
