/*
 * Clears the table, redealing first if the hand was settled; in both cases RoundRestartRunnable
 * then starts the next turn.
 */
package br.com.meldario.trucomobile;

class RoundResultRunnable implements Runnable {
    RoundResultTask task;

    RoundResultRunnable(RoundResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.task.activity.clearTableAndRedeal(task.roundScored, new RoundRestartRunnable(this));
    }
}
