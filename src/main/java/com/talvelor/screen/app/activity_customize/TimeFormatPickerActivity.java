/*
 * Lets the user choose between a 24-hour and an AM/PM clock for the lock screen preview, stored as
 * an int under TIME_FORMAT_PREF_KEY where 1 means 24-hour and 0 means AM/PM. onCreate reads the
 * saved mode (default 1), wires the clicks, draws the background, highlights the current button
 * and builds the rest of the preview from the other preferences. Button taps stage the new mode on
 * the editor and redraw the preview time, and Done applies the edit. Back and Done finish through
 * an AdController interstitial when one is shown, and a banner from AdController fills the holder
 * view.
 */
package com.talvelor.screen.app.activity_customize;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.R;
import com.talvelor.screen.app.customComponents.AppState;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatPickerActivity extends Activity implements View.OnClickListener, AdController.AdManagerListener {

    RelativeLayout timeAmPmBtn, time24hBtn, timeDoneBtn;
    TextView timeAmPmText, time24hText, timeDoneText, timePreviewTextView;
    /**
     * Static and shared by every instance; assigned in initialize, which must run before setBg,
     * setTimeFormat and setPreview read it.
     */
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    Typeface typeface;
    ImageView headerBackBtn;
    View headerLayout;
    RelativeLayout BannerHolder;
    /**
     * The mode currently chosen on screen: 1 for 24-hour, 0 for AM/PM; the preview follows this
     * field, not the stored preference.
     */
    int timeFormatMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_format_picker);
        new AdController(this, false);
        initialize();
        setOnClicks();
        setBg();
        setTimeFormat(timeFormatMode);
        setPreview();
        if (AdController.getInstance() != null)
            AdController.getInstance().setAdManagerListener(this);

        initBannerAM();
    }

    private void initBannerAM() {

        if (BannerHolder != null) {

            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();

                if (AdController.getInstance() != null) {
                    BannerHolder.addView(AdController.getInstance().getBanner(this));
                }
            }
        }
    }

    void initialize() {
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        timeAmPmText = findViewById(R.id.time_am_pm_text);
        time24hText = findViewById(R.id.time_24h_text);
        timeDoneText = findViewById(R.id.set_time_done_text);
        timePreviewTextView = findViewById(R.id.preview_time_text);
        timePreviewTextView.setTypeface(typeface);
        timeAmPmText.setTypeface(typeface);
        time24hText.setTypeface(typeface);
        timeDoneText.setTypeface(typeface);
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEdit = spf.edit();
        // Defaults to 24-hour when nothing has been saved.
        timeFormatMode = spf.getInt(getString(R.string.TIME_FORMAT_PREF_KEY), 1);

        BannerHolder = findViewById(R.id.BannerHolder);
        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);
        timeAmPmBtn = findViewById(R.id.time_am_pm_btn);
        time24hBtn = findViewById(R.id.time_24h_btn);
        timeDoneBtn = findViewById(R.id.set_time_done);
        spfEdit.apply();
    }

    private void setOnClicks() {
        timeAmPmBtn.setOnClickListener(this);
        time24hBtn.setOnClickListener(this);
        timeDoneBtn.setOnClickListener(this);
        headerBackBtn.setOnClickListener(this);
    }

    private void setBg() {
        View previewBg = findViewById(R.id.preview_background);
        int bg_index = spf.getInt(getString(R.string.BG_SELECTED_PREF_KEY), 0);
        // The drawable is found by name, e.g. stored index 2 gives "lock_bg_2"; the index defaults
        // to 0.
        previewBg.setBackgroundResource(getResources().getIdentifier("lock_bg_" + bg_index, "drawable", getPackageName()));
    }

    void setTimeFormat(int timeModeGiven) {

        // Only 0 and 1 change the field; any other value leaves timeFormatMode as it was, yet it
        // is still written back below and the preview shows AM/PM because it is not 1.
        if (timeModeGiven == 1) {
            timeFormatMode = 1;
            // btn_sel marks the chosen option, so in 24-hour mode the 24h button is highlighted.
            timeAmPmBtn.setBackgroundResource(R.drawable.btn_normal_click);
            time24hBtn.setBackgroundResource(R.drawable.btn_sel);
        } else if (timeModeGiven == 0) {
            timeFormatMode = 0;
            timeAmPmBtn.setBackgroundResource(R.drawable.btn_sel);
            time24hBtn.setBackgroundResource(R.drawable.btn_normal_click);
        }
        // Staged on the shared editor only; nothing is saved until Done calls apply.
        spfEdit.putInt(getString(R.string.TIME_FORMAT_PREF_KEY), timeFormatMode);
        updateTimeTextView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_btn:
                onBackPressed();
                break;
            case R.id.time_am_pm_btn:
                // The AM/PM button selects mode 0 and the 24h button selects mode 1.
                setTimeFormat(0);
                break;
            case R.id.time_24h_btn:
                setTimeFormat(1);
                break;
            case R.id.set_time_done:
                // Saves the staged mode; leaving by Back never calls apply from this screen.
                spfEdit.apply();
                onBackPressed();
                break;
        }
    }

    private void setPreview() {

        if (spf.getBoolean(getString(R.string.BATTERY_ON_PREF_KEY), true)) {
            TextView textView = findViewById(R.id.preview_battery_text);
            textView.setTypeface(typeface);
        } else {
            findViewById(R.id.preview_battery_holder).setVisibility(View.INVISIBLE);
        }

        // The icons are only hidden here, never made visible, so they rely on the layout being
        // visible by default.
        if (!spf.getBoolean(getString(R.string.MISSED_CALL_ON_PREF_KEY), false)) {
            findViewById(R.id.imgMissedCall).setVisibility(View.INVISIBLE);
        }

        if (!spf.getBoolean(getString(R.string.SMS_ON_PREF_KEY), false)) {
            findViewById(R.id.imgMissedSms).setVisibility(View.INVISIBLE);
        }

        // The date defaults to shown and uses the stored index into R.array.date_formats (default
        // 0).
        if (spf.getBoolean(getString(R.string.DATE_ON_PREF_KEY), true)) {
            ((TextView) findViewById(R.id.preview_date_text)).setTypeface(typeface);
            Date date = new Date(System.currentTimeMillis());
            int date_text_index = spf.getInt(getString(R.string.DATE_FORMAT_PREF_KEY), 0);
            ((TextView) findViewById(R.id.preview_date_text)).setText(DateFormat.format(getResources().getStringArray(R.array.date_formats)[date_text_index], date));
        } else {
            findViewById(R.id.preview_date_text).setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.preview_swipe)).setTypeface(typeface);
    }

    public void updateTimeTextView() {
        Calendar c = Calendar.getInstance();

        // Reads the in-memory mode, so the preview reflects an unsaved choice at once.
        if (timeFormatMode == 1) {
            timePreviewTextView.setText(createTimeFormat(c));
        } else {
            timePreviewTextView.setText(createTimeFormatAM_PM(c));
        }
    }

    private String createTimeFormat(@NonNull Calendar time) {
        // 24-hour form with zero padding, e.g. 7:04 AM gives "07:04".
        return String.format(Locale.getDefault(), "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private String createTimeFormatAM_PM(@NonNull Calendar time) {
        // Hour 0 of Calendar.HOUR is shown as 12, e.g. 12:15 PM gives "12:15" plus the pm string.
        return String.format(Locale.getDefault(), "%02d:%02d%s",
                time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR), time.get(Calendar.MINUTE), getString(time.get(Calendar.AM_PM) == Calendar.AM ? R.string.am : R.string.pm));
    }

    @Override
    public void onBackPressed() {
        // Finishes at once when there is no controller or showAd returns false; otherwise
        // onInterstitialClose finishes.
        if (AdController.getInstance() == null || !AdController.getInstance().showAd(getString(R.string.Back))) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as not visible when the user leaves; onResume restores it.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // inApp is true only while this screen is resumed and is cleared in onPause.
        AdController.inApp = true;
        if (AdController.getInstance() != null)
            AdController.getInstance().setAdManagerListener(this);

        // The banner is built here only if the holder reference is still null.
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
        // The holder's first child is taken to be the AdView from getBanner and is destroyed along
        // with the activity.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    public void onInterstitialLoaded(String tag) {
    }

    @Override
    public void onInterstitialClose(String tag) {
        // Completes the delayed back navigation once the interstitial closes.
        finish();
    }

    @Override
    public void onInterstitialShow(String tag) {
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
    }

    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a fresh one, destroying the old AdView first.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null)
                BannerHolder.addView(AdController.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            // GONE removes the empty banner space when loading fails.
            BannerHolder.setVisibility(View.GONE);
        }
    }
}
