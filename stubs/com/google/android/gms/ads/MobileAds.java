/*
 * Stand-in for Google Mobile Ads (not served on Maven Central): an ad service that never fills.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
