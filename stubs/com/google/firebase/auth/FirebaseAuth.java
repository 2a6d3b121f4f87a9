package com.google.firebase.auth;

/**
 * STAND-IN for Firebase Authentication, which is not rebuilt: there is no sign-in flow. Whoever
 * runs the app (the start example, a test) signs an account in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Stand-in only: the account that the host has signed in. */
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
