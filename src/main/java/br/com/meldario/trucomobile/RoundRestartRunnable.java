/*
 * Starts the next turn for startingPlayer, reaching the activity through RoundResultRunnable,
 * RoundResultTask, RoundEndRunnable and RoundEndTask.
 */
package br.com.meldario.trucomobile;

class RoundRestartRunnable implements Runnable {
    RoundResultRunnable owner;

    RoundRestartRunnable(RoundResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.task.owner.task.activity.startTurn(owner.task.owner.task.activity.startingPlayer);
    }
}
