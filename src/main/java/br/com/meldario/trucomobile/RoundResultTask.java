/*
 * Timer task carrying whether scoreRound settled the hand; after the trick's 4000 ms display it
 * posts a RoundResultRunnable to the UI thread.
 */
package br.com.meldario.trucomobile;

import java.util.TimerTask;

class RoundResultTask extends TimerTask {
    RoundEndRunnable owner;
    boolean roundScored;

    RoundResultTask(RoundEndRunnable owner, boolean roundScored) {
        this.owner = owner;
        this.roundScored = roundScored;
    }

    @Override
    public void run() {
        owner.task.activity.runOnUiThread(new RoundResultRunnable(this));
    }
}
