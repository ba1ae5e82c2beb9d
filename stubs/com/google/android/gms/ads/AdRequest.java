/*
 * Stand-in for Google Mobile Ads (not served on Maven Central): an ad service that never fills.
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
