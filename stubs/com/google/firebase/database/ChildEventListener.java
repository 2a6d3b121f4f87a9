package com.google.firebase.database;

/**
 * STAND-IN for Firebase's ChildEventListener (see FirebaseDatabase): previousChildName is the key
 * of the child before this one in the query's order, or null for the first.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
