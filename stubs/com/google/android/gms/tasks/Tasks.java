// Stand-in for Play services' Tasks: makes completed tasks and reads their result.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public static <TResult> TResult await(Task<TResult> task) {
        return task.result;
    }
}
