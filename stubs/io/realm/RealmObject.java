/*
 * Stand-in for io.realm.RealmObject (Realm runs only on a device: its native library does not load here).
 * Objects of a class with a @PrimaryKey field are equal when their keys are equal, as rows are in Realm.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * Needs no write transaction here, unlike Realm.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        Object key = Realm.key(this);
        return key != null && key.equals(Realm.key((RealmObject) o));
    }

    @Override
    public int hashCode() {
        Object key = Realm.key(this);
        return key != null ? key.hashCode() : System.identityHashCode(this);
    }
}
