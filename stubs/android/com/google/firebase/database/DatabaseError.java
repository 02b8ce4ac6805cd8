// Stand-in for the hosted database client (see FirebaseDatabase): a failed read or write.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error: " + message);
    }
}
