// Stand-in for the ad service (Google Mobile Ads), written for this project; not the real library.
package com.google.android.gms.ads;

/** An ad failure: a numeric code and a message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
