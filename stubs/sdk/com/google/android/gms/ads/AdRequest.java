/*
 * Stand-in for the Google Mobile Ads request (the ad SDK cannot be had here): carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
