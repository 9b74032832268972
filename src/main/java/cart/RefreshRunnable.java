/*
 * Runs on the UI thread to send the count update stored in a RefreshTask.
 */
package cart;

class RefreshRunnable implements Runnable {
    final RefreshTask task;

    RefreshRunnable(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.sendCountUpdate(task.position, task.count);
    }
}
