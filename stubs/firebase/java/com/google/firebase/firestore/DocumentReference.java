// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore SDK, not served
// here). set(data) writes the document, as JSON, to the log instead of to Cloud Firestore; the
// real method returns a Task, which the app ignores.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.gson.Gson;

public final class DocumentReference {

    private static final String LOG_TAG = "FirebaseFirestore";
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public void set(Object data) {
        Log.i(LOG_TAG, "set " + path + " " + new Gson().toJson(data));
    }
}
