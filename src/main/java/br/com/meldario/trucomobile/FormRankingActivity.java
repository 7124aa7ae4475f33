/*
 * Ranking screen driven by the join flag stored under preference key "4", the same key the options
 * screen saves. The flag picks which of two panels is visible: the join-button panel when false,
 * the ranking list panel when true. onCreate applies the stored flag, and onClickRanking flips it,
 * saves it and applies it again. The two tab buttons only swap their pressed and normal
 * backgrounds, and onResume refreshes the list's adapter when one is set.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FormRankingActivity extends Activity {

    final int pollIntervalMs = 5000;
    final int retryIntervalMs = 5001;
    final boolean autoRefresh = true;
    private boolean rankingJoined = false;
    private ArrayList<Object> rankingItems;
    SharedPreferences prefs;

    public void onClickRanking(View v) {
        rankingJoined = !rankingJoined;
        // Saved at once, unlike the options screen, which waits for its save button.
        prefs.edit().putBoolean("4", rankingJoined).commit();
        LinearLayout linearBtnRanking = findViewById(R.id.linearBtnRanking);
        LinearLayout linearListRanking = findViewById(R.id.linearListRanking);

        if (rankingJoined) {
            linearBtnRanking.setVisibility(View.GONE);
            linearListRanking.setVisibility(View.VISIBLE);
        } else {

            linearBtnRanking.setVisibility(View.VISIBLE);
            linearListRanking.setVisibility(View.GONE);
        }
    }

    public void onClickRankingDupla(View v) {
        // Tab handlers only swap the two backgrounds; neither one changes what the list holds.
        Button btnRankingSimples = findViewById(R.id.btnRankingSimples);
        Button btnRankingDupla = findViewById(R.id.btnRankingDupla);
        btnRankingSimples.setBackground(getDrawable(R.drawable.button_tab_normal));
        btnRankingDupla.setBackground(getDrawable(R.drawable.button_tab_pressed));
    }

    public void onClickRankingSimples(View v) {
        Button btnRankingSimples = findViewById(R.id.btnRankingSimples);
        Button btnRankingDupla = findViewById(R.id.btnRankingDupla);
        btnRankingSimples.setBackground(getDrawable(R.drawable.button_tab_pressed));
        btnRankingDupla.setBackground(getDrawable(R.drawable.button_tab_normal));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rankingItems = new ArrayList<Object>();

        rankingJoined = prefs.getBoolean("4", false);
        LinearLayout linearBtnRanking = findViewById(R.id.linearBtnRanking);
        LinearLayout linearListRanking = findViewById(R.id.linearListRanking);

        if (rankingJoined) {
            linearBtnRanking.setVisibility(View.GONE);
            linearListRanking.setVisibility(View.VISIBLE);

        } else {
            linearBtnRanking.setVisibility(View.VISIBLE);
            linearListRanking.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        ListView listRanking = findViewById(R.id.listRanking);
        // The list may have no adapter yet, in which case there is nothing to refresh.
        BaseAdapter adapter = (BaseAdapter) listRanking.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
