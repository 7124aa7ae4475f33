/*
 * On the UI thread, runs the 500 ms deal animation for one card, starting from the deck view and
 * going to its TableView.
 */
package br.com.meldario.trucomobile;

import animation.CardAnimator;

class DealRunnable implements Runnable {
    final DealTask task;

    DealRunnable(DealTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CardAnimator.dealCardAnimation(task.activity, task.tableView, task.card, 500, task.activity.findViewById(R.id.viewMonte));
    }
}
