/*
 * On the UI thread, animates one card from its TableView back to the deck view over 500 ms, and
 * does nothing when the task holds no card.
 */
package br.com.meldario.trucomobile;

import animation.CardAnimator;

class CollectRunnable implements Runnable {
    final CollectTask task;

    CollectRunnable(CollectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.card != null)
            CardAnimator.collectCardAnimation(task.activity, task.tableView, task.card, 500, task.activity.findViewById(R.id.viewMonte));
    }
}
