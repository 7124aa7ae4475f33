/*
 * Shows a bundled HTML asset in a WebView under a banner ad, picked by the string extra "HTML":
 * "CONTROLES" loads controles.html, "REGRAS" loads regras.html, and any other value leaves the
 * view empty.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);

        // The extras are read once here and compared in order, so "CONTROLES" takes precedence
        // over the second check.
        Bundle extras = getIntent().getExtras();
        webView = findViewById(R.id.webView1);
        if (extras.getString("HTML").equals("CONTROLES")) {
            webView.loadUrl("file:///android_asset/controles.html");
        } else if (extras.getString("HTML").equals("REGRAS")){
            webView.loadUrl("file:///android_asset/regras.html");
        }
    }
}
