// Stand-in for the Firebase Realtime Database SDK (a server; its SDK is not served here).
// One in-memory JSON tree shared by the whole process: writes are applied at once, value listeners
// are told of every change of the value they watch on the main looper, as on a device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    //the tree: a TreeMap per node (children ordered by key), leaves are String, Long, Double or Boolean
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushTime;
    private int pushCounter;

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
            if (node == null) return null;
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

    synchronized String nextPushId() {
        //time first, then a counter: later ids sort after earlier ones, as Firebase push ids do
        long now = System.currentTimeMillis();
        if (now == lastPushTime) pushCounter++;
        else {
            lastPushTime = now;
            pushCounter = 0;
        }
        String alphabet = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        StringBuilder id = new StringBuilder();
        long time = now;
        for (int i = 0; i < 8; i++) {
            id.insert(0, alphabet.charAt((int) (time % 64)));
            time /= 64;
        }
        long counter = pushCounter;
        StringBuilder tail = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            tail.insert(0, alphabet.charAt((int) (counter % 64)));
            counter /= 64;
        }
        return id.append(tail).toString();
    }

    void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener);
        synchronized (this) {
            if (!once) registrations.add(registration);
        }
        deliver(registration);
    }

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
            if (registration.delivered && java.util.Objects.equals(registration.lastValue, snapshot.rawValue()))
                return;
            registration.delivered = true;
            registration.lastValue = snapshot.rawValue();
        }
        mainHandler.post(() -> {
            if (registration.active) registration.listener.onDataChange(snapshot);
        });
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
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

    //turns a written value into tree form: maps and beans become nodes, whole numbers Long,
    //ServerValue.TIMESTAMP the time of the write; empty nodes and nulls are dropped
    private static Object normalize(Object value, long now) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Number) {
            Number number = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = number.doubleValue();
                if (d == Math.rint(d) && !Double.isInfinite(d)) return (long) d;
                return d;
            }
            return number.longValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> node = new TreeMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item, now);
                if (child != null) node.put(String.valueOf(i), child);
                i++;
            }
            return node.isEmpty() ? null : node;
        }
        //a bean: its fields by name
        TreeMap<String, Object> node = new TreeMap<>();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || node.containsKey(field.getName()))
                    continue;
                try {
                    field.setAccessible(true);
                    Object child = normalize(field.get(value), now);
                    if (child != null) node.put(field.getName(), child);
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.getMessage());
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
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
