/*
 * Runs the task's background work on whichever thread calls run, then posts the result through the
 * handler so onPostExecute runs on that handler's thread.
 */
package unnamed;

import android.os.Handler;

import com.umeng.socialize.common.UMAsyncTask;

public class AsyncTaskRunner implements Runnable {
    final UMAsyncTask task;
    private final Handler handler;
    public AsyncTaskRunner(UMAsyncTask task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    @Override
    public void run() {
        final Object result = task.doInBackground();
        handler.post(new PostResultRunnable(this, result));
    }
}
