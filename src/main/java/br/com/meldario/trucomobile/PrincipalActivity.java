/*
 * Main menu that starts the other screens and runs an interstitial ad whose shared state lives in
 * static GameConstants fields. GameConstants.enabled acts as a gate: loadInterstitial proceeds
 * only while it is true and clears it first, so a second call cannot start a parallel load, while
 * a failed load, a dismissal or a failure to show opens it again. GameConstants.date records when
 * the last ad closed, and showInterstitialIfDue, run on every resume, shows a loaded ad only while
 * the gate is open and at least GameConstants.delayMillis has passed since that time or no ad has
 * closed yet.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

import app.truco.cards.GameConstants;

public class PrincipalActivity extends Activity {
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    /**
     * Counts failed loads in a row and is reset to 0 on a successful load; values 0, 1 and 2 each
     * allow one retry, so a run of failures makes at most four load attempts.
     */
    private int loadAttempts = 0;

    private void loadInterstitial() {
        if (GameConstants.enabled) {
            // Closed before the request so that another call made while this load is pending
            // returns without loading.
            GameConstants.enabled = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.id_editor_tela_inteira), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("ANUNCIO", loadAdError.getMessage());
                    interstitialAd = null;

                    // Reopens the gate before the recursive call, since loadInterstitial would
                    // otherwise skip the retry.
                    if (loadAttempts < 3) {
                        loadAttempts++;
                        GameConstants.enabled = true;
                        loadInterstitial();
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    Log.d("ANUNCIO", ad.getAdUnitId());
                    interstitialAd = ad;

                    // Dismissal and show failure are handled alike: drop the used ad, reopen the
                    // gate, start the next load and stamp the close time.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null;
                            GameConstants.enabled = true;
                            loadInterstitial();
                            // This stamp is what showInterstitialIfDue measures the delay from.
                            GameConstants.date = new Date();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            interstitialAd = null;
                            GameConstants.enabled = true;
                            loadInterstitial();
                            GameConstants.date = new Date();
                        }
                    });
                    loadAttempts = 0;
                }
            });
        }
    }

    public void showInterstitialIfDue() {
        // If delayMillis were 60000 and the last ad closed at t=0, a resume at t=30000 gives
        // expireTime -30000, so date is not before it and nothing shows; a resume at t=90000 gives
        // 30000 and the ad may show.
        Date expireTime = new Date(System.currentTimeMillis() - GameConstants.delayMillis);

        if(GameConstants.enabled
                && (GameConstants.date == null || GameConstants.date.before(expireTime))) {
            // The ad is null while a load is pending or after one failed.
            if (interstitialAd != null) {
                interstitialAd.show(PrincipalActivity.this);
            }
        }
    }

    public void onAvalieClick(View v) {

        // The market scheme asks for the store app; if no app handles it,
        // ActivityNotFoundException leads to the store's web page for the same package.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                    + getPackageName()));
            startActivity(intent);
        }

    }

    public void onClickMenu(View v) {
        Intent goToMenu = new Intent(this, FormMenuActivity.class);
        startActivity(goToMenu);
    }

    public void onClickMultiPlayer(View v) {
        Intent goToMesas = new Intent(this, FormMesasActivity.class);
        startActivity(goToMesas);
    }

    public void onClickOpcoes(View v) {
        Intent goToOpcoes = new Intent(this, FormOpcoesActivity.class);
        startActivity(goToOpcoes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);

        // Starts the first ad load as soon as the menu is built.
        loadInterstitial();

        ImageView imageAvalie = findViewById(R.id.btnAvalie);
        imageAvalie.setVisibility(View.VISIBLE);

        Button btnRanking = findViewById(R.id.btnRanking);
        // The ranking and multiplayer buttons are hidden here, though their click handlers below
        // still start those screens.
        btnRanking.setVisibility(View.GONE);

        Button btnMultiPlayer = findViewById(R.id.btnMultiPlayer);
        btnMultiPlayer.setVisibility(View.GONE);
    }

    /**
     * Starts MesaJogoSoloSimplesActivity.
     */
    public void onJogoMultiPlayerSimpleClick(View v) {
        Intent goToJogoSolo = new Intent(this, MesaJogoSoloSimplesActivity.class);
        startActivity(goToJogoSolo);
    }

    /**
     * Starts MesaJogoSoloDuplaActivity.
     */
    public void onJogoSoloClick(View v) {
        Intent goToJogoSolo = new Intent(this, MesaJogoSoloDuplaActivity.class);
        startActivity(goToJogoSolo);
    }

    public void onRankingClick(View v) {
        Intent goToRanking = new Intent(this, FormRankingActivity.class);
        startActivity(goToRanking);
    }

    @Override
    protected void onResume() {
        // The ad check runs before super.onResume on every return to this menu.
        showInterstitialIfDue();
        super.onResume();
    }
}
