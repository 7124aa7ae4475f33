// Stand-in for the ad service (Google Mobile Ads), written for this project; not the real library.
// It shows no ads and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty banner view; loading an ad does nothing. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, where the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
