/*
 * Process-wide owner of every ad the app shows: a start interstitial, one interstitial per
 * configured placement with its own fire rate, banners, native ads from the Mobile Ads SDK, and an
 * exit video through UnityAds. The first constructor call builds all state and stores itself in
 * the static instance. Later calls return at once until exitApp clears that reference. One
 * AdManagerListener is current at a time, and each SDK callback is forwarded to whichever activity
 * registered last. The static inApp flag, set by activities on resume and pause, gates whether
 * interstitials may show.
 */
package com.talvelor.screen.app.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talvelor.screen.app.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class AdController {

    /**
     * True after construction and on each activity resume, false on pause; showAd and showStartAd
     * do nothing while it is false.
     */
    public static boolean inApp;
    public static AdController instance;
    private Context mContext;
    private AdManagerListener adManagerListener;
    /**
     * A single flag shared by every placement: while one reload is pending, showAd starts no load
     * for any placement.
     */
    private boolean startedLoading = false;
    /**
     * True from the show call until onAdClosed; while it is set, showAd does not count calls.
     */
    private boolean interstitialIsShow = false;
    private boolean isAllAdsInit = false;
    private String[] placementsAM;
    private String[] fireRates;
    /**
     * Counts showAd calls for each placement index, compared against fireRates at the same index.
     */
    private int[] fireRateCounter;
    private List<InterstitialAd> amInterstitialAds;
    private AdRequest adRequest;
    private InterstitialAd amStartInterstitialAd;
    private AdView amBanner;
    private ArrayList<UnifiedNativeAd> arrayNativeAd;
    private UnityAdsListener unityAdsListener;
    private Activity activityUnityAd;

    public AdController(Context context, boolean loadStartAM) {
        // Later constructions change nothing, including the stored context, which stays the first
        // caller's.
        if (instance != null) {
            return;
        }
        adRequest = new AdRequest.Builder().build();
        instance = this;
        arrayNativeAd = new ArrayList<>();
        mContext = context;

        try {
            // Mobile Ads is initialized only when the AdMobAppID resource differs from that
            // literal and is not empty. A missing resource is logged and the setup continues.
            if (!"app_id_za_adMob".equalsIgnoreCase(mContext.getString(R.string.AdMobAppID)))
                if (mContext.getString(R.string.AdMobAppID).length() > 0) {
                    MobileAds.initialize(mContext, mContext.getString(R.string.AdMobAppID));
                }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // The two arrays are paired by index: placement i uses fireRates[i], so fireRates needs at
        // least as many entries as placementsAM, or showAd throws on the higher indexes.
        placementsAM = mContext.getResources().getStringArray(R.array.interstitialArrayAM);
        fireRates = mContext.getResources().getStringArray(R.array.fireRate);

        inApp = true;

        unityAdsListener = new UnityAdsListener();

        // When true, the placement interstitials wait until the start ad has loaded or failed,
        // because both of its callbacks call initAllAds.
        if (loadStartAM) {
            loadAMStartInterstitial();
        } else {
            initAllAds();
        }

    }

    public void setAdManagerListener(AdManagerListener adManagerListener) {
        this.adManagerListener = adManagerListener;
    }

    public static AdController getInstance() {
        return instance;
    }

    /**
     * The start interstitial is created once and reports itself under the StartAd resource name.
     * Whether it loads or fails, initAllAds runs next. A NoClassDefFoundError from the ad library
     * is caught, so the load is skipped.
     */
    private void loadAMStartInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        if(amStartInterstitialAd == null) {
            amStartInterstitialAd = new InterstitialAd(mContext);
            amStartInterstitialAd.setAdUnitId(mContext.getString(R.string.startAM));
            amStartInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.v("INTERSTITIAL_START_AM", "Error: " + errorCode);
                    initAllAds();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("INTERSTITIAL_START_AM", "Loaded");
                    if (adManagerListener != null) {
                        adManagerListener.onInterstitialLoaded(mContext.getResources().getString(R.string.StartAd));
                    }
                    initAllAds();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adManagerListener != null) {
                        adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.StartAd));
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (adManagerListener != null) {
                        adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.StartAd));
                    }
                }
            });
        }
        try {
            if (!amStartInterstitialAd.isLoaded() || !amStartInterstitialAd.isLoading()) {
                amStartInterstitialAd.loadAd(adRequest);
            }
        } catch (NoClassDefFoundError e){

        }
    }

    /**
     * The isAllAdsInit guard makes repeat calls from the start-ad callbacks and showAd do nothing.
     * The guard is set before building, and each placement ID gets one InterstitialAd at its own
     * index with its counter at zero.
     */
    private void initAllAds() {
        if (!isAllAdsInit) {
            isAllAdsInit = true;
            amInterstitialAds = new ArrayList<>();
            fireRateCounter = new int[placementsAM.length];

            for (int i = 0; i < placementsAM.length; i++) {
                amInterstitialAds.add(initAMInterstitial(placementsAM[i], i));
                fireRateCounter[i] = 0;
            }
            loadAds();
        }
    }

    private void loadAds() {
        for (int i = 0; i < placementsAM.length; i++)
            if (!amInterstitialAds.get(i).isLoaded() || !amInterstitialAds.get(i).isLoading())
                amInterstitialAds.get(i).loadAd(adRequest);
    }

    public boolean showStartAd() {
        if (inApp && amStartInterstitialAd != null) {
            if (amStartInterstitialAd.isLoaded()) {
                amStartInterstitialAd.show();
                return true;
            }
        }
        return false;
    }


    /**
     * which is a decimal index string. Trace with fireRates[pos] = "3": the first two calls raise
     * the counter to 1 and 2 and return false. The third reaches 3, resets it to 0, and shows the
     * interstitial if it is loaded, returning true. Otherwise it starts a reload if none is
     * pending and falls back to showUnityAd. A rate of "1" fires on every call. Before initAllAds
     * has run, the call starts it and returns false.
     */
    public boolean showAd(String which) {

        if (inApp) {
            if (isAllAdsInit) {

                if (!interstitialIsShow) {
                    int pos = Integer.parseInt(which);
                    fireRateCounter[pos]++;

                    if ((Integer.parseInt(fireRates[pos])) == fireRateCounter[pos]) {
                        fireRateCounter[pos] = 0;

                        if (amInterstitialAds.get(pos).isLoaded()) {
                            interstitialIsShow = true;
                            amInterstitialAds.get(pos).show();
                            return true;
                        } else {
                            // startedLoading is cleared when a load succeeds or fails, so further
                            // retries wait for that.
                            if (!startedLoading) {
                                startedLoading = true;
                                amInterstitialAds.get(pos).loadAd(adRequest);
                            }
                        }

                        return showUnityAd();
                    }
                }

            } else {
                initAllAds();
            }
        }

        return false;
    }

    /**
     * index is captured so each callback reports the placement as String.valueOf(index), the same
     * form showAd accepts.
     */
    private InterstitialAd initAMInterstitial(String placement, final int index){
        InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (adManagerListener != null) {
                    adManagerListener.onInterstitialShow(String.valueOf(index));
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");
                startedLoading = false;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v("INTERSTITIAL_AM", "Failed " + i);
                startedLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Cleared first so showAd counts again. The closed ad is then reloaded with
                // startedLoading set, so showAd does not start a second load.
                interstitialIsShow = false;
                if (adManagerListener != null) {
                    adManagerListener.onInterstitialClose(String.valueOf(index));
                }
                if (!amInterstitialAds.get(index).isLoading() || !amInterstitialAds.get(index).isLoaded()) {
                    startedLoading = true;
                    amInterstitialAds.get(index).loadAd(adRequest);
                }
            }
        });
        return interstitialAd;
    }

    /**
     * which is either a placement index string from initAMInterstitial or one of the StartAd,
     * ExitAd and RewardVideo resource names.
     */
    public interface AdManagerListener {

        void onInterstitialLoaded(String which);

        void onInterstitialClose(String which);

        void onInterstitialShow(String which);

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();
    }

    /**
     * Each call makes a new SMART_BANNER view that starts loading at once and reports to whichever
     * listener is current. The caller adds it to a layout and destroys it.
     */
    public AdView getBanner(Activity activity){
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(activity.getResources().getString(R.string.bannerAM));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.v("BANNER_AM", "onAdClicked");
                if (adManagerListener !=null){
                    adManagerListener.onBannerClicked();
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                Log.v("BANNER_AM", "onAdFailedToLoad " + error);
                if (adManagerListener !=null){
                    adManagerListener.onBannerFailedToLoad();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("BANNER_AM", "onAdLoaded");
                if (adManagerListener !=null){
                    adManagerListener.onBannerLoaded();
                }
            }
        });

        if (adRequest != null) {
            adView.loadAd(adRequest);
        }else{
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        return adView;
    }

    /**
     * With an empty list, a new load starts and its ad arrives later through onNativeLoaded.
     * Otherwise the first stored ad is handed over at once and removed from the list.
     */
    public void getNativeAd(){
        if (arrayNativeAd.isEmpty()){
            createNativeAd();
        } else {
            adManagerListener.onNativeLoaded(arrayNativeAd.remove(0));
        }
    }

    /**
     * Each call builds a new loader with AdChoices at the top right and a fresh request. Clicks
     * reach onNativeClicked, while a failed load is only logged, so the listener gets no callback
     * for it.
     */
    private void createNativeAd(){
        AdLoader.Builder amBuilder = new AdLoader.Builder(mContext, mContext.getString(R.string.nativeAM));
        amBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                adManagerListener.onNativeLoaded(nativeAd);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build())
                .withAdListener(new AdListener(){

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        adManagerListener.onNativeClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(int i){
                        Log.v("NATIVE_ADMOB: ", String.valueOf(i));
                    }

                }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Remembers the activity that showAd and showUnityAd present the video on. The SDK is
     * initialized with the exitUnity ID only if it has not already been initialized.
     */
    public void loadUnityExitAd(Activity activity){
        activityUnityAd = activity;
        if (unityAdsListener == null) {
            unityAdsListener = new UnityAdsListener();
        }
        if (!UnityAds.isInitialized()) {
            Log.v("UNITY_ADS", "isInitialized_Video");
            UnityAds.initialize(activityUnityAd, activityUnityAd.getResources().getString(R.string.exitUnity), unityAdsListener);
        }
    }

    /**
     * Returns true only when the DefaultVideo placement is ready. Its start and finish are then
     * reported to the listener under the ExitAd name by UnityAdsListener.
     */
    public boolean showUnityAd(){
        if (UnityAds.isReady(mContext.getString(R.string.DefaultVideo))) {
            Log.v("UNITY_ADS", "isShow_Video");
            UnityAds.show(activityUnityAd, mContext.getString(R.string.DefaultVideo));
            return true;
        }
        return false;
    }

    public void exitApp(){
        // Clears the static reference and the remembered activity; loaded ads are left as they are.
        instance = null;
        activityUnityAd = null;
    }

    /**
     * Maps the DefaultVideo placement to the ExitAd name and RewardVideo to its own name; events
     * for any other placement reach no listener.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s)
        {
            Log.v("UNITY_ADS", "Ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
            if (adManagerListener != null) {
                if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.DefaultVideo)))
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.ExitAd));
                else if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.RewardVideo)))
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.RewardVideo));
            }
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (adManagerListener != null) {
                if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.DefaultVideo)))
                    adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.ExitAd));
                else if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.RewardVideo)))
                    adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.RewardVideo));
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.v("UNITY_ADS", "Error: " + s );
        }
    }

}
