// Stand-in for the Firebase Realtime Database SDK's DatabaseError (not served here): what
// onCancelled is handed. The in-memory reads never fail, so none is made here.
package com.google.firebase.database;

public class DatabaseError {

    public DatabaseException toException() {
        // The message is fixed here; the SDK builds it from the error's own message.
        return new DatabaseException("the read was cancelled");
    }
}
