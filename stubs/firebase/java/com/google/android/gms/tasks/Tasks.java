// Stand-in for com.google.android.gms.tasks.Tasks of Play services (play-services-tasks, not served
// here): makes a Task that is already complete.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
