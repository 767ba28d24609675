// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore SDK, not served
// here). Only document(id) is called.
package com.google.firebase.firestore;

public final class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
