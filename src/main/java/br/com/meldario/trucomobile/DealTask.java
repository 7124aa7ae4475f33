/*
 * Timer task holding the side and card for one deal step; when it fires on the Timer's own thread,
 * it posts a DealRunnable to the activity's UI thread, where views may be changed.
 */
package br.com.meldario.trucomobile;

import java.util.TimerTask;

import app.truco.game.Card;
import app.truco.game.TableView;

class DealTask extends TimerTask {
    final MesaJogoSoloSimplesActivity activity;
    final TableView tableView;
    final Card card;

    DealTask(MesaJogoSoloSimplesActivity activity, TableView tableView, Card card) {
        this.activity = activity;
        this.tableView = tableView;
        this.card = card;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new DealRunnable(this));
    }
}
