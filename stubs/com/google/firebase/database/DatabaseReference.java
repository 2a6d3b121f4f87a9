package com.google.firebase.database;

/**
 * STAND-IN for Firebase's DatabaseReference: a path in the in-memory database (see
 * FirebaseDatabase).
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes a leaf value (String, Number or Boolean) here; null removes this node. */
    public void setValue(Object value) {
        db.write(path, value);
    }
}
