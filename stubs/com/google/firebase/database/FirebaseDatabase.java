// Stand-in for the Firebase Realtime Database SDK (a server; its SDK is not served here).
// One in-memory JSON tree shared by the whole process: writes are applied at once, value listeners
// are told of every change of the value they watch on the main looper, as on a device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    //the tree: a TreeMap per node (children ordered by key), leaves are String, Long or Boolean
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    //what is stored at path (a copy), null when nothing is
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    //writes every (path, value) pair; a null value removes what is there
    void write(Map<List<String>, Object> writes) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
                put(entry.getKey(), normalize(entry.getValue(), now));
            }
        }
        notifyListeners();
    }

    //unique, and later ids sort after earlier ones, as Firebase push ids do
    synchronized String nextPushId() {
        return String.format("-%019d", ++pushCount);
    }

    void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener);
        synchronized (this) {
            if (!once) registrations.add(registration);
        }
        deliver(registration);
    }

    /**
     * Drops the listener from every query it was added to, not only this query as the SDK does.
     */
    synchronized void removeListener(ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener) registration.active = false;
        }
        registrations.removeIf(registration -> registration.listener == listener);
    }

    private void notifyListeners() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) deliver(registration);
    }

    //posts the query's value to its listener when it differs from what the listener last got
    private void deliver(Registration registration) {
        DataSnapshot snapshot = registration.query.snapshot();
        synchronized (this) {
            if (registration.delivered && Objects.equals(registration.lastValue, snapshot.getValue()))
                return;
            registration.delivered = true;
            registration.lastValue = snapshot.getValue();
        }
        mainHandler.post(() -> {
            if (registration.active) registration.listener.onDataChange(snapshot);
        });
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last);
        else node.put(last, value);
        //a node left without children no longer exists
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    //turns a written value into tree form: maps become nodes, whole numbers Long,
    //ServerValue.TIMESTAMP the time of the write; empty nodes and nulls are dropped
    private static Object normalize(Object value, long now) {
        if (ServerValue.TIMESTAMP.equals(value)) return now;
        if (value instanceof Integer) return ((Integer) value).longValue();
        // Lists and other objects are stored as they are here, while the SDK turns lists and bean
        // objects into child nodes.
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue(), now);
            if (child != null) node.put((String) entry.getKey(), child);
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet())
            copy.put(entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;
        boolean delivered;
        Object lastValue;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
