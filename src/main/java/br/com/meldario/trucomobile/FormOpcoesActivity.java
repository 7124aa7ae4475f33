/*
 * Options screen that loads and saves settings in the default shared preferences: the volume seek
 * bar under "1", the card-back gallery position under "3", the character gallery position under
 * "2" and the ranking flag under "4". onCreate restores the volume (default 5) and the ranking
 * flag, then hides the ranking button; onResume rebuilds both galleries from GameConstants image
 * ids and selects the saved positions (default 0). Nothing reaches the preferences until
 * onClickSalvar runs.
 */
package br.com.meldario.trucomobile;

import adapter.ImageGalleryAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.truco.cards.GameConstants;

public class FormOpcoesActivity extends Activity {

    private boolean rankingJoined = false;
    SharedPreferences prefs;

    public void onClickRanking(View v) {
        // Flips only the in-memory flag and the button label; the flag is stored only when
        // onClickSalvar runs.
        rankingJoined = !rankingJoined;
        Button btnRanking = findViewById(R.id.btnRanking);
        btnRanking.setText(rankingJoined ? R.string.btn_sair_ranking : R.string.btn_participar_ranking);
    }

    public void onClickSalvar(View v) {
        SeekBar skbVolumeEfeitosSonoros = findViewById(R.id.skbVolumeEfeitosSonoros);
        // Each value goes through its own editor and commit(), so saving makes four separate
        // synchronous writes.
        prefs.edit().putInt("1", skbVolumeEfeitosSonoros.getProgress()).commit();
        Gallery galBaralho = findViewById(R.id.galBaralho);
        prefs.edit().putInt("3", galBaralho.getSelectedItemPosition()).commit();

        Gallery galPersonagem = findViewById(R.id.galPersonagem);
        prefs.edit().putInt("2", galPersonagem.getSelectedItemPosition()).commit();

        prefs.edit().putBoolean("4", rankingJoined).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opcoes);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SeekBar skbVolumeEfeitosSonoros = findViewById(R.id.skbVolumeEfeitosSonoros);
        skbVolumeEfeitosSonoros.setProgress(prefs.getInt("1", 5));

        rankingJoined = prefs.getBoolean("4", false);
        Button btnRanking = findViewById(R.id.btnRanking);
        btnRanking.setText(rankingJoined ? R.string.btn_sair_ranking : R.string.btn_participar_ranking);
        // The button is hidden, but the flag is still loaded here and written back by
        // onClickSalvar.
        btnRanking.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set up in onResume, so coming back to this screen replaces any unsaved gallery choice
        // with the stored position.
        Gallery galBaralho = findViewById(R.id.galBaralho);
        galBaralho.setAdapter(new ImageGalleryAdapter(this, GameConstants.cardBackIds));
        galBaralho.setSelection(prefs.getInt("3", 0));

        Gallery galPersonagem = findViewById(R.id.galPersonagem);
        galPersonagem.setAdapter(new ImageGalleryAdapter(this, GameConstants.personIds));
        galPersonagem.setSelection(prefs.getInt("2", 0));
    }
}
