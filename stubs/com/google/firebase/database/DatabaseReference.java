// Stand-in for the Firebase Realtime Database SDK's DatabaseReference (not served here):
// a path in the process-wide in-memory tree of FirebaseDatabase. Writes complete with real gms Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, append(this.path, path));
    }

    /**
     * On the root this throws, where the SDK returns null.
     */
    public String getKey() {
        return path.get(path.size() - 1);
    }

    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet())
            writes.put(append(path, entry.getKey()), entry.getValue());
        database.write(writes);
        return Tasks.forResult(null);
    }
}
