/*
 * Timer task that, when it fires on the Timer thread, posts a RefreshRunnable to the fragment's
 * activity so sendCountUpdate runs on the UI thread.
 */
package cart;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final CartFragment fragment;
    final int position, count;

    RefreshTask(CartFragment fragment, int position, int count) {
        this.fragment = fragment;
        this.position = position;
        this.count = count;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
    }
}
