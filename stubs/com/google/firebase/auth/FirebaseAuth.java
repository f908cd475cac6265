// Stand-in for Firebase Authentication (a server; its SDK is not served here): holds who is signed
// in. Nothing in the app signs in, so whoever starts the app (or a test) calls signIn.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    //stand-in only
    public void signIn(String uid, String phone) {
        currentUser = new FirebaseUser(uid, phone);
    }
}
