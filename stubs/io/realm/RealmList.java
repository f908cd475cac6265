/*
 * Stand-in for io.realm.RealmList (Realm runs only on a device: its native library does not load here).
 * A plain list; the objects it holds in a stored object are stored with it (see Realm).
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    // sorted results of the elements by a field
    public RealmResults<E> sort(String field, Sort sort) {
        return new RealmResults<>(this).sort(field, sort);
    }
}
