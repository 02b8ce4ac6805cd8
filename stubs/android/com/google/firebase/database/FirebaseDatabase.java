// Stand-in for the hosted database client com.google.firebase:firebase-database, which no registry
// here serves and whose server cannot be reached. It keeps the whole database as an in-process tree
// of plain values (maps, lists, strings, numbers, booleans) and offers only the members that the
// app calls.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> root = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
