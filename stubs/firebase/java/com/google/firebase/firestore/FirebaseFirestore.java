// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore SDK, not served
// here). Only the members the app calls: getInstance() and collection(path).
package com.google.firebase.firestore;

public final class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
