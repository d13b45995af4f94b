// Stand-in for Play services' Tasks: makes completed tasks and reads their result; a failed task's await throws.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }

    /**
     * Play services' await throws on the main thread; this one does not.
     */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException {
        if (task.exception != null) throw new ExecutionException(task.exception);
        return task.result;
    }
}
