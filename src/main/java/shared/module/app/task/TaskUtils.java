package shared.module.app.task;

import android.os.AsyncTask;

/**
 * Runs tasks in parallel on the shared thread pool rather than one after another.
 */
public class TaskUtils {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
