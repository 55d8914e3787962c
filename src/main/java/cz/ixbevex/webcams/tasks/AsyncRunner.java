package cz.ixbevex.webcams.tasks;

import android.os.AsyncTask;

/**
 * Starts tasks on the serial executor (one after another) or on the parallel pool.
 */
public final class AsyncRunner {
    private AsyncRunner() {
    }

    @SafeVarargs
    public static <P> void executeSerial(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
