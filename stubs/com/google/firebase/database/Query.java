// Stand-in for the Firebase Realtime Database SDK's Query (not served here): reads the
// process-wide in-memory tree of FirebaseDatabase; limitToLast keeps the last children by key.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final Integer limitToLast;

    Query(FirebaseDatabase database, List<String> path, Integer limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
    }

    /**
     * A limit of zero or less is accepted here, while the real SDK throws
     * IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (limitToLast != null && value instanceof TreeMap) {
            TreeMap<?, ?> children = (TreeMap<?, ?>) value;
            while (children.size() > limitToLast) children.pollFirstEntry();
        }
        // The root path throws here, while the real root key is null.
        return new DataSnapshot(path.get(path.size() - 1), value);
    }

    static List<String> append(List<String> path, String childPath) {
        List<String> result = new ArrayList<>(path);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) result.add(key);
        }
        return result;
    }
}
