// Stand-in for the ad service (Google Mobile Ads), written for this project; not the real library.
package com.google.android.gms.ads;

/** A failure while loading an ad. */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
