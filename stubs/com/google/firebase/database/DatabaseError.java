package com.google.firebase.database;

/**
 * STAND-IN for Firebase's DatabaseError. The in-memory database (see FirebaseDatabase) never
 * cancels a listener, so it makes none.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
