/*
 * Restart action from the game-over dialog: starts a new hand with the finished action of the
 * RedealTask that ended the game.
 */
package br.com.meldario.trucomobile;

class NextRoundRunnable implements Runnable {
    RedealRunnable owner;

    NextRoundRunnable(RedealRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.task.activity.startRound(owner.task.runnable);
    }
}
