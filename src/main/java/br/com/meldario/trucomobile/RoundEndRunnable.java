/*
 * Settles a trick on the UI thread. TrucoRules.strongestCards picks the winning card or cards
 * among the two played, the matching side's table slot is highlighted, and scoreRound records the
 * result. It then advances roundIndex and schedules a RoundResultTask 4000 ms later, leaving the
 * result on screen meanwhile.
 */
package br.com.meldario.trucomobile;

import java.util.Timer;

import app.truco.cards.TrucoRules;
import app.truco.game.Card;

class RoundEndRunnable implements Runnable {
    RoundEndTask task;

    RoundEndRunnable(RoundEndTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Card[] playedCards = new Card[] {
                task.activity.bottomPlayer.getFourthCard(),
                task.activity.topPlayer.getFourthCard()
        };
        Card[] strongest = TrucoRules.strongestCards(playedCards);
        boolean bottomStrongest = false;
        boolean topStrongest = false;
        // Cards are matched by name, checking bottom first; when strongestCards returns both
        // cards, both flags are set and scoreRound treats the trick as tied.
        for (int i = 0; i < strongest.length; i++) {
            if (task.activity.bottomPlayer.getFourthCard().getName().equals(strongest[i].getName())) {
                task.activity.bottomPlayer.getSelfView().setBackgroundColor(task.activity.getResources().getColor(R.color.amarelo_transparente));
                bottomStrongest = true;
            } else if (task.activity.topPlayer.getFourthCard().getName().equals(strongest[i].getName())) {
                task.activity.topPlayer.getSelfView().setBackgroundColor(task.activity.getResources().getColor(R.color.amarelo_transparente));
                topStrongest = true;
            }
        }
        boolean roundScored = task.activity.scoreRound(bottomStrongest, topStrongest);
        task.activity.roundIndex++;
        task.activity.pendingTask = new RoundResultTask(this, roundScored);
        new Timer().schedule(task.activity.pendingTask, 4000);
    }
}
