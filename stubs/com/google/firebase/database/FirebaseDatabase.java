/*
 * Stand-in for the Firebase Realtime Database client and its server, which no registry here serves.
 * It keeps one tree of data for the process, in memory: writes store values at their path, reads
 * answer from what is stored. Callbacks come later on the main thread.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
