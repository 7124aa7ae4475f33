// Stand-in for the realtime database (Firebase), written for this project; not the real library.
package com.google.firebase.database;

/** Told a node's value when added and after every write at, above or below the node. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
