package net.dravafen.papertrell.baselibrary;

import android.os.AsyncTask;

public class AsyncTaskExecutor {

    /**
     * Runs the task on the thread pool, so that it does not wait behind other tasks.
     */
    @SafeVarargs
    public static <P, R> AsyncTask<P, ?, R> executeConcurrently(AsyncTask<P, ?, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
