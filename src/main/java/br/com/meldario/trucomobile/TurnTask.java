/*
 * Timer task that startTurn schedules 2000 ms ahead for any playerIndex above 1; it posts a
 * TurnRunnable to the UI thread.
 */
package br.com.meldario.trucomobile;

import java.util.TimerTask;

class TurnTask extends TimerTask {
    final MesaJogoSoloSimplesActivity activity;
    final int playerIndex;

    TurnTask(MesaJogoSoloSimplesActivity activity, int playerIndex) {
        this.activity = activity;
        this.playerIndex = playerIndex;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new TurnRunnable(this));
    }
}
