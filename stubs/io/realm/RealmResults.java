/*
 * Stand-in for io.realm.RealmResults (Realm runs only on a device: its native library does not load here).
 * A list of the objects a query found (in the order they were stored); sorting gives a sorted copy.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }

    RealmResults(Collection<? extends E> items) {
        super(items);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sort) {
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(by(field, sort));
        return sorted;
    }

    public RealmResults<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(RealmResults.<E>by(field1, sort1).thenComparing(by(field2, sort2)));
        return sorted;
    }

    // deletes every object held from the store
    public void deleteAllFromRealm() {
        for (E object : this) Realm.delete((RealmObject) object);
        clear();
    }

    // deletes the first object held from the store
    public void deleteFirstFromRealm() {
        if (!isEmpty()) Realm.delete((RealmObject) remove(0));
    }

    public E last() {
        return get(size() - 1);
    }

    private static <E> Comparator<E> by(String field, Sort sort) {
        Comparator<E> comparator = (a, b) -> Realm.compare(Realm.value(a, field), Realm.value(b, field));
        return sort == Sort.DESCENDING ? comparator.reversed() : comparator;
    }
}
