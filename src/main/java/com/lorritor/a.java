package com.lorritor;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Keeps the SDK's running tasks so that closing the SDK can cancel them. */
public class a {

    private static final a INSTANCE = new a();

    private final List<AsyncTask> tasks = new ArrayList<>();

    public static a a() {
        return INSTANCE;
    }

    /** Adds a task; finished ones are dropped on the way. */
    public synchronized void a(AsyncTask task) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                tasks.remove(i);
            }
        }
        tasks.add(task);
    }

    /** Cancels every task still kept. */
    public synchronized void b() {
        for (AsyncTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
