package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for Firebase's Query over the in-memory database (see FirebaseDatabase). Children are
 * ordered by key, or by one child's value: missing first, then booleans, numbers, strings and
 * nodes, ties by key.
 */
public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;

    Query(FirebaseDatabase db, String path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener, null);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(null, listener);
    }

    List<String> order(Map<String, Object> children) {
        // Keys keep the map's string order, unlike Firebase, which puts integer-like keys first,
        // numerically.
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy != null) {
            keys.sort((a, b) -> compare(valueOf(children.get(a)), valueOf(children.get(b))));
        }
        return keys;
    }

    private Object valueOf(Object child) {
        // Takes only a direct child, so a path like "a/b" gives null here, unlike Firebase, which
        // orders by the nested value.
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0 || a == null || a instanceof Map) {
            return byRank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }
}
