package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * STAND-IN for the Firebase Realtime Database client, which no registry serves: an in-memory
 * database in this process. It keeps a tree of values, and delivers value and child events on the
 * main thread after the call that caused them returns, as the real client does. Only the members
 * that the app and FirebaseUI call.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    /** null, a leaf value, or an unmodifiable map of child keys to non-null nodes. */
    private Object root;
    private boolean scheduled;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /** Stand-in only: forgets all data and listeners, as a fresh install would. */
    public static synchronized void reset() {
        sInstance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void write(String path, Object value) {
        root = put(root, keys(path), 0, value);
        schedule();
    }

    /** Registers one of value or child, the other null. */
    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        listeners.add(new Listener(query, value, child, once));
        schedule();
    }

    /** Removes the registration of value or of child, the other null. */
    synchronized void unlisten(ValueEventListener value, ChildEventListener child) {
        listeners.removeIf(l -> l.value == value && l.child == child);
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            handler.post(this::dispatch);
        }
    }

    private void dispatch() {
        List<Listener> current;
        synchronized (this) {
            scheduled = false;
            current = new ArrayList<>(listeners);
        }
        for (Listener listener : current) {
            if (isListening(listener)) {
                listener.deliver();
            }
        }
    }

    /** False once an earlier callback of this dispatch has removed the listener. */
    private synchronized boolean isListening(Listener listener) {
        return listeners.contains(listener);
    }

    /** One registered listener and what it has been told so far. */
    private final class Listener {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        boolean delivered;
        Object last;
        /** The children's keys in the order the listener was told of them. */
        final List<String> keys = new ArrayList<>();

        Listener(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }

        void deliver() {
            Object now = get(query.path);
            DatabaseReference ref = new DatabaseReference(FirebaseDatabase.this, query.path);
            if (value != null) {
                if (delivered && Objects.equals(now, last)) {
                    return;
                }
                delivered = true;
                last = now;
                if (once) {
                    unlisten(value, null);
                }
                value.onDataChange(new DataSnapshot(ref, now));
                return;
            }
            Map<String, Object> before = children(last);
            Map<String, Object> after = children(now);
            last = now;
            for (String key : new ArrayList<>(keys)) {
                if (!after.containsKey(key)) {
                    keys.remove(key);
                    child.onChildRemoved(new DataSnapshot(ref.child(key), before.get(key)));
                }
            }
            List<String> order = query.order(after);
            String previous = null;
            for (int i = 0; i < order.size(); previous = order.get(i++)) {
                String key = order.get(i);
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), after.get(key));
                if (!before.containsKey(key)) {
                    keys.add(i, key);
                    child.onChildAdded(snapshot, previous);
                    continue;
                }
                if (!after.get(key).equals(before.get(key))) {
                    child.onChildChanged(snapshot, previous);
                }
                if (keys.indexOf(key) != i) {
                    keys.remove(key);
                    keys.add(i, key);
                    child.onChildMoved(snapshot, previous);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
        }
    }
}
