/*
 * Shows a splash screen with a loading indicator while a countdown runs, then opens MainActivity,
 * showing a start interstitial first when one is ready. onCreate builds the AdController,
 * registers this activity as its listener and starts the first timer through initLoading. Each
 * tick can hand control to showStartAd once the start ad has loaded. Otherwise onFinish asks the
 * controller to show the ad and goes to startMain if it cannot. Pausing stops the timers, and
 * resuming replaces the first timer with a second one that runs for the recorded remaining time.
 */
package com.talvelor.screen.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.customComponents.CountDownTimer;
import com.wang.avi.AVLoadingIndicatorView;

public class LauncherActivity extends Activity implements AdController.AdManagerListener
{

    CountDownTimer mCountDownTimer;
    CountDownTimer mCountDownTimerSecond;
    AVLoadingIndicatorView avi;
    /**
     * Full countdown length read from the loading_time_ms resource; both timers measure their ad
     * window against it.
     */
    long loadingTime;
    /**
     * Time left on the first timer, floored at 2000 ms, and used as the length of the second
     * timer.
     */
    long remainingLoadingTime;
    /**
     * Stays true until an onFinish finds no ad to show, so every resume before then swaps in a
     * second timer.
     */
    boolean showAppStart;
    /**
     * Set when onPause stops the first timer; showStartAd clears it so coming back from the ad
     * restarts no countdown.
     */
    boolean resumeCounter;
    /**
     * Set by onInterstitialLoaded once the start ad is ready; each tick checks it before showing
     * the ad.
     */
    boolean startAdLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);
        resumeCounter = false;
        showAppStart = true;
        mCountDownTimerSecond = null;
        mCountDownTimer = null;
        // The controller is afterwards reached only through getInstance; if that returns null, no
        // listener is registered and no ad is shown.
        new AdController(this, true);

        if (AdController.getInstance() != null)
            AdController.getInstance().setAdManagerListener(this);

        startAdLoaded = false;
        initLoading();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            AdController.inApp = true;

            // The paused first timer is cancelled rather than resumed, and a new timer covers the
            // time it had left.
            if (showAppStart && resumeCounter)
            {
                mCountDownTimer.cancel();
                startSecondTimer();
            } else if (mCountDownTimer != null && resumeCounter)
                mCountDownTimer.resume();
        } catch (
                Exception ex)
        {
        }
    }

    private void startSecondTimer()
    {
        // remainingLoadingTime is updated only by the first timer, so a second timer created on a
        // later resume starts again from that same value.
        mCountDownTimerSecond = new CountDownTimer(remainingLoadingTime, 200)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Same rule as the first timer: the ad shows only while at least 3000 ms remain.
                // If remainingLoadingTime is below 3000, only onFinish can show it.
                if (loadingTime - millisUntilFinished <= loadingTime - 3000 && startAdLoaded)
                    showStartAd();
            }

            @Override
            public void onFinish()
            {
                if (AdController.getInstance() != null)
                {
                    if (!AdController.getInstance().showStartAd())
                    {
                        showAppStart = false;
                        mCountDownTimerSecond = null;
                        startMain();
                    }
                }
            }
        }.start();
    }

    private void initLoading()
    {
        showAppStart = true;

        loadingTime = remainingLoadingTime = getResources().getInteger(R.integer.loading_time_ms);

        avi = findViewById(R.id.avi);

        mCountDownTimer = new CountDownTimer(loadingTime, 250)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                remainingLoadingTime = millisUntilFinished;

                // This reduces to millisUntilFinished >= 3000: with loadingTime 5000, a tick at
                // 4000 ms left passes and one at 2500 does not, so an ad that loads late waits for
                // onFinish.
                if (loadingTime - millisUntilFinished <= loadingTime - 3000 && startAdLoaded)
                    showStartAd();

                // The floor gives a second timer at least 2000 ms, e.g. 1200 ms left becomes 2000.
                if (remainingLoadingTime < 2 * 1000)
                    remainingLoadingTime = 2 * 1000;

                if (millisUntilFinished < 501)
                    avi.hide();
            }

            @Override
            public void onFinish()
            {
                if (AdController.getInstance() != null)
                {
                    // If no ad can be shown, the app goes straight to MainActivity; otherwise
                    // onInterstitialClose does so once the ad closes.
                    if (!AdController.getInstance().showStartAd())
                    {
                        showAppStart = false;
                        mCountDownTimer = null;

                        startMain();
                    }
                }
            }

        }.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AdController.inApp = false;
        if (mCountDownTimer != null)
        {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
        // A second timer is replaced by a new one on resume, so it stops here.
        if (mCountDownTimerSecond != null)
            mCountDownTimerSecond.cancel();
    }

    private void startMain()
    {
        // Finishing the splash means back from MainActivity does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBannerLoaded()
    {

    }

    @Override
    public void onBannerFailedToLoad()
    {
    }

    @Override
    public void onInterstitialLoaded(String adName)
    {
        if (adName.equalsIgnoreCase(getString(R.string.StartAd)))
            startAdLoaded = true;
    }

    @Override
    public void onInterstitialShow(String adName)
    {

    }

    private void showStartAd()
    {
        if (AdController.getInstance() != null)
        {
            // Both timers are cancelled and cleared, so neither onFinish can show the ad or call
            // startMain again while the ad is up.
            if (mCountDownTimer != null)
            {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            if (mCountDownTimerSecond != null)
            {
                mCountDownTimerSecond.cancel();
                mCountDownTimerSecond = null;
            }

            avi.clearAnimation();
            avi.hide();
            resumeCounter = false;

            AdController.getInstance().showStartAd();
        }
    }

    @Override
    public void onInterstitialClose(String adName)
    {
        // Runs for any interstitial that closes, whatever its adName.
        startMain();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd)
    {
    }

    @Override
    public void onNativeClicked()
    {
    }

    @Override
    public void onBannerClicked()
    {

    }

    /**
     * Back is ignored, so the splash cannot be left before the timers or the ad finish.
     */
    @Override
    public void onBackPressed()
    {
    }
}
