// Stand-in for com.google.android.gms.tasks.OnSuccessListener of Play services (play-services-tasks,
// not served here): called with a Task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
