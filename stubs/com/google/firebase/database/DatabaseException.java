package com.google.firebase.database;

/** STAND-IN for Firebase's DatabaseException (see FirebaseDatabase). */
public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
