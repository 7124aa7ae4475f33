// Stand-in for the ad service (Google Mobile Ads), written for this project; not the real library.
// Loading always succeeds (answered later on the main looper) and showing closes the ad at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers with onAdLoaded on the main looper, never inside this call. */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        // Ignores context and request; the real load can fail with onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    /** The ad unit id it was loaded for. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports the ad closed right away. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
