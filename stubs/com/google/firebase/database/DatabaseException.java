// Stand-in for the Firebase Realtime Database SDK's DatabaseException (not served here):
// what a failed read or a value that can't be mapped throws.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
