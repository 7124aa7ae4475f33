package br.com.meldario.trucomobile;

import java.util.TimerTask;

/**
 * Fires 500 ms after the second card and moves round scoring to the UI thread.
 */
class RoundEndTask extends TimerTask {
	MesaJogoSoloSimplesActivity activity;

	RoundEndTask(MesaJogoSoloSimplesActivity a) {
		this.activity = a;				
	}

	@Override
	public void run() {
		activity.runOnUiThread(new RoundEndRunnable(this));
	}
}
