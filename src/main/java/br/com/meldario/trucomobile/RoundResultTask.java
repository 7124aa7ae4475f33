package br.com.meldario.trucomobile;

import java.util.TimerTask;

/**
 * Carries whether the hand was decided over to the UI thread.
 */
class RoundResultTask extends TimerTask {
    RoundEndRunnable owner;
    boolean roundScored;

    RoundResultTask(RoundEndRunnable r, boolean b) {
        owner = r;
        roundScored = b;
    }

    @Override
    public void run() {
        owner.task.activity.runOnUiThread(new RoundResultRunnable(this));
    }
}
