/*
 * Timer task carrying the finished action for the next hand; it posts a RedealRunnable to the UI
 * thread once the collect animation is done.
 */
package br.com.meldario.trucomobile;

import java.util.TimerTask;

class RedealTask extends TimerTask {
    final MesaJogoSoloSimplesActivity activity;
    final Runnable runnable;

    RedealTask(MesaJogoSoloSimplesActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RedealRunnable(this));
    }
}
