// Stand-in for the ad service (Google Mobile Ads), written for this project; not the real library.
package com.google.android.gms.ads;

/** An ad failure and its message. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
