/*
 * Carries a background result back to its task and calls onPostExecute with it when the handler
 * runs this runnable.
 */
package unnamed;

class PostResultRunnable implements Runnable {
    final AsyncTaskRunner parent;
    private final Object result;

    PostResultRunnable(AsyncTaskRunner asyncTaskRunner, final Object result) {
        this.parent = asyncTaskRunner;
        this.result = result;
    }

    @Override
    public void run() {
        parent.task.onPostExecute(result);
    }
}
