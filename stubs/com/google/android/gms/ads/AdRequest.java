// Stand-in for the ad service (Google Mobile Ads), written for this project; not the real library.
package com.google.android.gms.ads;

/** An ad request; it carries no targeting data. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
