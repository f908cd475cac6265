/*
 * Stand-in for io.realm.Sort (Realm runs only on a device: its native library does not load here).
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
