/*
 * Timer task holding a card and its table side; when it fires on the Timer's own thread, it posts
 * a CollectRunnable to the activity's UI thread.
 */
package br.com.meldario.trucomobile;

import java.util.TimerTask;

import app.truco.game.Card;
import app.truco.game.TableView;

class CollectTask extends TimerTask {
    final MesaJogoSoloSimplesActivity activity;
    final Card card;
    final TableView tableView;

    /**
     * The card comes before the TableView here, the reverse of DealTask's constructor.
     */
    CollectTask(MesaJogoSoloSimplesActivity activity, Card card, TableView tableView) {
        this.activity = activity;
        this.card = card;
        this.tableView = tableView;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CollectRunnable(this));
    }
}
