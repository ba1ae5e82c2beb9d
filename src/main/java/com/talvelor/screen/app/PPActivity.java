/*
 * Shows the privacy policy with clickable links and may show an interstitial on leaving. onCreate
 * makes sure the AdController exists and makes this activity its listener, until MainActivity
 * registers again on resume. Back goes through showAd with the Back placement; if an ad shows, the
 * activity finishes when the ad closes rather than at once.
 */
package com.talvelor.screen.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talvelor.screen.app.Manager.AdController;

public class PPActivity extends Activity implements AdController.AdManagerListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pp);
        // Does nothing if MainActivity already built the controller; otherwise it builds one with
        // the placement interstitials loading.
        new AdController(this, false);
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        TextView textView = findViewById(R.id.txtPrivacyPolicyBody);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtPrivacyPolicyLink = findViewById(R.id.txtPrivacyPolicyLink);
        txtPrivacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        if (AdController.getInstance() != null) {
            // The Back resource must be a numeric placement index for showAd. A false result, such
            // as below the fire rate or from a failed load, closes the screen at once.
            if (!AdController.getInstance().showAd(getString(R.string.Back))) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdController.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdController.inApp = true;
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    /**
     * Any interstitial close finishes the screen, whatever its placement.
     */
    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {

    }
}
