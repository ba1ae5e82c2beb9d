/*
 * Home screen: it wires two buttons and a privacy-policy link, sets up the shared image loader,
 * and hosts the banner and native ads supplied by the AdController singleton. onCreate builds the
 * controller, or reuses an existing one, registers this activity as its listener and starts the
 * exit-video SDK. onResume registers again and requests a native ad. Ad callbacks switch views: a
 * loaded native ad hides the banner and fills NativeHolder, while banner callbacks show or hide
 * BannerHolder. A back press first tries the exit video, and a preference flag set when that video
 * closes lets the next back press finish the activity.
 */
package com.talvelor.screen.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.customComponents.AppState;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MainActivity extends Activity implements View.OnClickListener, AdController.AdManagerListener {

    /**
     * Loaded in initialize; being static, it is replaced each time a MainActivity is created and
     * stays reachable through the class afterwards.
     */
    public static Typeface typeface;
    ImageLoader imageLoader;
    TextView setLockScreenText, moreAppsText;
    RelativeLayout setLockScreenBtn, moreAppsBtn, BannerHolder, NativeHolder;
    /**
     * Once nativeLoaded is true, later onBannerLoaded calls keep the banner hidden. nativeClicked
     * makes the next onResume skip one native request, because onNativeClicked has already made
     * it.
     */
    boolean nativeLoaded, nativeClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout cannot be set, the user sees a toast and the activity finishes; the return
        // keeps the findViewById calls below from running with no layout.
        try{
            setContentView(R.layout.activity_main);
        }catch (Exception e){
            Toast.makeText(this, "Error occurred, please try again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        nativeLoaded = false;
        nativeClicked = false;
        // The constructor returns at once if a controller already exists. With false it skips the
        // start interstitial and loads every placement interstitial straight away. The object is
        // reached later only through getInstance.
        new AdController(this, false);
        // Looked up before the listener is registered, so a native-ad callback can find the
        // holder.
        NativeHolder = findViewById(R.id.home_native_ad_holder);
        initImageLoader();
        initialize();
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
            AdController.getInstance().loadUnityExitAd(this);
        }
        // Must follow initialize: initBannerAM acts only once BannerHolder has been looked up
        // there.
        initBannerAM();
    }

    /**
     * Adds a new banner to BannerHolder. That banner starts loading as it is created, and its load
     * result comes back through onBannerLoaded or onBannerFailedToLoad.
     */
    private void initBannerAM(){
        if (BannerHolder != null) {
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }else{
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AdController.getInstance() != null) {
                    BannerHolder.addView(AdController.getInstance().getBanner(this));
                }
            }
        }
    }

    /**
     * Loads the font named by the font_name resource from assets, applies it to the three labels,
     * and routes both buttons to onClick; the privacy text opens PPActivity.
     */
    void initialize() {
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        setLockScreenBtn = findViewById(R.id.set_lockscreen_btn);
        setLockScreenBtn.setOnClickListener(this);

        moreAppsBtn = findViewById(R.id.more_apps_btn);
        moreAppsBtn.setOnClickListener(this);

        setLockScreenText = findViewById(R.id.set_lockscreen_text);
        setLockScreenText.setTypeface(typeface);
        moreAppsText = findViewById(R.id.more_apps_text);
        moreAppsText.setTypeface(typeface);
        BannerHolder = findViewById(R.id.BannerHolder);

        TextView privacyPolicyText = findViewById(R.id.privacy_policy_text);
        privacyPolicyText.setTypeface(typeface);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PPActivity.class));
            }
        });

    }

    /**
     * Disk caching, exact stretched scaling, ARGB_8888 bitmaps and a weak-reference memory cache
     * become the defaults of the process-wide ImageLoader singleton; init runs on every onCreate.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void openLockOptionActivity(){
        startActivity(new Intent(this, LockOptionActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_lockscreen_btn:
                openLockOptionActivity();
                break;
            // Opens the link_to_channel resource in whichever app handles ACTION_VIEW. If no app
            // can handle it, the exception is caught and the click does nothing.
            case R.id.more_apps_btn:
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel))));
                }
                catch (ActivityNotFoundException anfe)
                {

                }
                break;
        }
    }

    /**
     * Trace: on the first press the flag is false, so showUnityAd is tried. If the video shows,
     * the activity stays open; when the video finishes, onInterstitialClose sets the flag and
     * calls this method again, which now finishes. If no video is ready, or there is no
     * controller, the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("ExitAd", false)){
            finish();
        }else{
            if (AdController.getInstance() != null) {
                if (!AdController.getInstance().showUnityAd()) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set back to false in onUserLeaveHint.
        AppState.getInstance().SetVisible(true);
        // inApp gates showAd and showStartAd; onPause clears it.
        AdController.inApp = true;
        if (AdController.getInstance() != null) {
            // Registered again because PPActivity makes itself the listener while it is open.
            AdController.getInstance().setAdManagerListener(this);
        }
        // After a native click, onNativeClicked has already asked for a new ad, so this resume
        // skips the request once and clears the flag for the next resume.
        if (AdController.getInstance() != null && !nativeClicked) {
            AdController.getInstance().getNativeAd();
        }else{
            if (nativeClicked){
                nativeClicked = false;
            }
        }
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdController.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the exit flag so that the back press after the next launch tries the video again.
        getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", false).apply();
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount() > 0) {
                // Destroys the banner in the first child before the activity goes away.
                AdView adView = (AdView) BannerHolder.getChildAt(0);
                adView.destroy();
            }
        }
        if (AdController.getInstance() != null) {
            // Clears the singleton, so the next MainActivity builds a new controller.
            AdController.getInstance().exitApp();
        }
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // The ExitAd name comes from UnityAdsListener, which reports the default video under it;
        // the flag makes the re-entered onBackPressed finish.
        if (placement.equalsIgnoreCase(getString(R.string.ExitAd))) {
            getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", true).apply();
            onBackPressed();
        }
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    /**
     * A non-null ad sets nativeLoaded, which keeps the banner hidden from then on. The ad is
     * inflated into the template, its headline, media, body and call-to-action views are bound,
     * and it replaces any earlier ad in NativeHolder. A null ad hides the holder.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        if (nativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
            unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.contentad_image));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.contentad_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));

            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            // Registers the ad with the view after the text is set, so the bound views belong to
            // this ad.
            unifiedNativeAdView.setNativeAd(nativeAd);
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(unifiedNativeAdView);
        }else{
            if (NativeHolder != null){
                NativeHolder.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Cuts to maxLength characters plus "..."; null becomes "". A 40-character headline with maxLength
     * 30 becomes 30 characters plus "...", 33 in all.
     */
    private CharSequence reformatText(CharSequence s, int maxLength) {
        if (s != null) {
            if (s.length() > maxLength) {
                s = s.subSequence(0, maxLength) + "...";
            }
        } else {
            s = "";
        }
        return s;
    }

    @Override
    public void onNativeClicked() {
        if (AdController.getInstance() !=null) {
            AdController.getInstance().getNativeAd();
            nativeClicked = true;
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null) {
            // The banner appears only while no native ad has loaded, since both would compete for
            // the space.
            if (!nativeLoaded){
                BannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the clicked banner: the old AdView is destroyed and removed, then a fresh one
     * starts loading in its place.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }
}
