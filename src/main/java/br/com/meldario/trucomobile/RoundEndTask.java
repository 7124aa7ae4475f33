/*
 * Timer task fired 500 ms after the second card of a trick; it posts a RoundEndRunnable to the UI
 * thread.
 */
package br.com.meldario.trucomobile;

import java.util.TimerTask;

class RoundEndTask extends TimerTask {
	MesaJogoSoloSimplesActivity activity;

	RoundEndTask(MesaJogoSoloSimplesActivity activity) {
		this.activity = activity;				
	}

	@Override
	public void run() {
		activity.runOnUiThread(new RoundEndRunnable(this));
	}
}
