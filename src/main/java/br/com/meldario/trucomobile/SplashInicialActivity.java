package br.com.meldario.trucomobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ScrollView;

import java.util.Timer;
import java.util.TimerTask;

import app.truco.cards.GameConstants;

public class SplashInicialActivity extends Activity {

    public void goToPrincipalIfReady() {
        ScrollView scrollMostraPergunta = findViewById(R.id.ScrollMostraPergunta);

        if (scrollMostraPergunta.isShown()) {
            startActivity(new Intent(this, PrincipalActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_inicial);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int vezesAbriuApp = prefs.getInt("VEZES_ABRIU_APP", 0);
        // Counts are never negative, so this is always true, whether or not a value was stored.
        GameConstants.enabled = vezesAbriuApp >= 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The task runs every 200 ms from 200 ms after onPostCreate, and cancels the timer once it
        // has moved on.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread rather than the UI thread, and moves on only once the
                // scroll view is shown.
                goToPrincipalIfReady();
                if (isFinishing()) timer.cancel();

            }
        };
        timer.scheduleAtFixedRate(task, 200, 200);

    }

}
