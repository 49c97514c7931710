package com.lorritor;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Keeps the SDK's running tasks so that closing the SDK can cancel them. */
public class SdkTasks {

    /**
     * One registry for the process.
     */
    private static final SdkTasks INSTANCE = new SdkTasks();

    /**
     * Raw type, so tasks with any result type fit.
     */
    private final List<AsyncTask> tasks = new ArrayList<>();

    public static SdkTasks get() {
        return INSTANCE;
    }

    /** Adds a task; finished ones are dropped on the way. */
    public synchronized void add(AsyncTask task) {
        // Walks backwards so that a removal does not skip the next entry.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                tasks.remove(i);
            }
        }
        tasks.add(task);
    }

    /** Cancels every task still kept. */
    public synchronized void cancelAll() {
        for (AsyncTask task : tasks) {
            task.cancel(true);
        }
        // Cancelled tasks are dropped at once; tasks added later are kept as usual.
        tasks.clear();
    }
}
