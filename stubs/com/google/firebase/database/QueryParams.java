// Stand-in for Firebase Realtime Database (com.google.firebase.database): the ordering, range and
// limit of a Query, and how they cut a node's children down.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class QueryParams {
    static final int BY_KEY = 1;
    static final int BY_CHILD = 2;

    static final QueryParams DEFAULT = new QueryParams(0, null, false, null, false, null, 0, false);

    final int orderBy;
    final String childPath;
    final boolean hasStart;
    final Object start;
    final boolean hasEnd;
    final Object end;
    final int limit;
    final boolean limitFromEnd;

    private QueryParams(int orderBy, String childPath, boolean hasStart, Object start, boolean hasEnd,
                        Object end, int limit, boolean limitFromEnd) {
        this.orderBy = orderBy;
        this.childPath = childPath;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limit = limit;
        this.limitFromEnd = limitFromEnd;
    }

    QueryParams orderBy(int by, String path) {
        return new QueryParams(by, path, hasStart, start, hasEnd, end, limit, limitFromEnd);
    }

    QueryParams startAt(Object value) {
        return new QueryParams(orderBy, childPath, true, value, hasEnd, end, limit, limitFromEnd);
    }

    QueryParams endAt(Object value) {
        return new QueryParams(orderBy, childPath, hasStart, start, true, value, limit, limitFromEnd);
    }

    QueryParams limit(int n, boolean fromEnd) {
        return new QueryParams(orderBy, childPath, hasStart, start, hasEnd, end, n, fromEnd);
    }

    boolean isDefault() {
        return equals(DEFAULT);
    }

    /** The part of node this query sees: its children in query order, cut by range and limit. */
    Object apply(Object node) {
        if (isDefault() || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            children.add(new java.util.AbstractMap.SimpleImmutableEntry<>((String) e.getKey(), e.getValue()));
        }
        Comparator<Map.Entry<String, Object>> order = (a, b) -> {
            int c = compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : ValueMapper.KEY_ORDER.compare(a.getKey(), b.getKey());
        };
        children.sort(order);
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : children) {
            Object v = sortValue(e);
            if (hasStart && compareValues(v, rangeValue(start)) < 0) {
                continue;
            }
            if (hasEnd && compareValues(v, rangeValue(end)) > 0) {
                continue;
            }
            kept.add(e);
        }
        if (limit > 0 && kept.size() > limit) {
            kept = limitFromEnd ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        }
        if (kept.isEmpty()) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private Object rangeValue(Object v) {
        return orderBy == BY_KEY || orderBy == 0 ? new KeyValue(String.valueOf(v)) : v;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        switch (orderBy) {
            case BY_CHILD:
                Object v = e.getValue();
                for (String part : childPath.split("/")) {
                    if (part.isEmpty()) {
                        continue;
                    }
                    v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
                }
                return v;
            default:
                return new KeyValue(e.getKey());
        }
    }

    /** A key used as a sort value, ordered as keys are. */
    private static final class KeyValue {
        final String key;

        KeyValue(String key) {
            this.key = key;
        }
    }

    /** Firebase's value order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        if (a instanceof KeyValue && b instanceof KeyValue) {
            return ValueMapper.KEY_ORDER.compare(((KeyValue) a).key, ((KeyValue) b).key);
        }
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof String) {
            return 3;
        }
        return 4;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueryParams)) {
            return false;
        }
        QueryParams q = (QueryParams) o;
        return orderBy == q.orderBy && Objects.equals(childPath, q.childPath)
                && hasStart == q.hasStart && Objects.equals(start, q.start)
                && hasEnd == q.hasEnd && Objects.equals(end, q.end)
                && limit == q.limit && limitFromEnd == q.limitFromEnd;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderBy, childPath, start, end, limit);
    }
}
