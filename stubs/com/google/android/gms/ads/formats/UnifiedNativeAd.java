/*
 * Stand-in for Google Mobile Ads (not served on Maven Central): an ad service that never fills.
 * No instance is ever delivered by the stand-in loader.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
