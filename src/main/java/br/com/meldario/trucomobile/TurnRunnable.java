/*
 * Makes the computer play its card, or call truco, on the UI thread.
 */
package br.com.meldario.trucomobile;

class TurnRunnable implements Runnable {
    TurnTask task;

    TurnRunnable(TurnTask task) {
        this.task = task;
    }

    public void run() {
        task.activity.playCard(task.playerIndex, null);
    }
}
