// Stand-in for the realtime database (Firebase), written for this project; not the real library.
package com.google.firebase.database;

/** A failed read; the in-memory store never produces one itself. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
