// Stand-in for com.google.android.gms.tasks.Task of Play services (play-services-tasks, which
// Firebase ML Vision returns its results in; not served here): a completed task holding its result.
// The real one calls its listeners later on the main thread; this one has its result already and
// calls a listener at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
