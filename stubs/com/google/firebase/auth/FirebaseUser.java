package com.google.firebase.auth;

import android.net.Uri;

/** STAND-IN for Firebase's signed-in account (see FirebaseAuth). */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;

    /**
     * Firebase's FirebaseUser is abstract; this stub is built directly.
     */
    public FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
