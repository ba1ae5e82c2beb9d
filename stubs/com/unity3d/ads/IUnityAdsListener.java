/*
 * Stand-in for Unity Ads (not served on Maven Central): initialize marks it initialized, and no
 * placement is ever ready, so nothing is shown.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
