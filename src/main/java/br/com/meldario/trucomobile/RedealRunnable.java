/*
 * On the UI thread, reshuffles the shared deck with a nanoTime seed and resets cardsLeft,
 * roundIndex and roundStakes. It then either starts the next hand or, once a team has 12 or more,
 * ends the game. In that case the game-over dialog gets a NextRoundRunnable, so the next hand
 * starts only when the player taps Restart.
 */
package br.com.meldario.trucomobile;

import android.widget.TextView;

import java.util.Collections;
import java.util.Random;

import app.truco.cards.TrucoRules;

class RedealRunnable implements Runnable {
    RedealTask task;

    RedealRunnable(RedealTask task) {
        this.task = task;
    }

    public void run() {
        long seed = System.nanoTime();
        Collections.shuffle(TrucoRules.deck, new Random(seed));
        task.activity.cardsLeft = TrucoRules.deck.size();
        task.activity.roundIndex = 1;
        task.activity.roundStakes = 2;

        // Whether the game was won is computed from team 1's score first; both scores are zeroed
        // right after the dialog opens, before any restart.
        if (task.activity.team1Score >= 12 || task.activity.team2Score >= 12) {
            task.activity.showGameOverDialog(task.activity.team1Score >= 12, new NextRoundRunnable(this));
            task.activity.team1Score = 0;
            TextView txtDupla1PontuacaoAtual = (TextView) task.activity.findViewById(R.id.txtDupla1PontuacaoAtual);
            txtDupla1PontuacaoAtual.setText(String.valueOf(task.activity.team1Score));
            task.activity.team2Score = 0;
            TextView txtDupla2PontuacaoAtual = (TextView) task.activity.findViewById(R.id.txtDupla2PontuacaoAtual);
            txtDupla2PontuacaoAtual.setText(String.valueOf(task.activity.team2Score));
        } else {
            task.activity.startRound(task.runnable);
        }
    }
}
