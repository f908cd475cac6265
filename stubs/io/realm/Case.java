/*
 * Stand-in for io.realm.Case (Realm runs only on a device: its native library does not load here).
 */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
