// Stand-in for the realtime database (Firebase), written for this project; not the real library.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A slash-separated path in the process-wide tree. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** Splits on '/' and drops empty segments, so "jogadores/" is the node "jogadores". */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    /**
     * No check for '.', '#', '$', '[' or ']', which the real child rejects with an exception.
     */
    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(name));
        return new DatabaseReference(database, childPath);
    }

    /** Adds a listener; it is told the current value later on the main looper. */
    public void addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
    }

    /** Removes the listener from this path; callbacks already posted are dropped. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /** Stores a copy of value here, replacing the node; null removes it. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Removes the node. */
    public void removeValue() {
        database.write(path, null);
    }
}
