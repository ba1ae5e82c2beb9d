/*
 * Lets the user switch the lock screen battery indicator on or off while viewing a preview built
 * from the other stored lock screen settings. onCreate constructs an AdController, then initialize
 * sets up preferences, font and views, setPreview fills in the missed call and SMS icons, time and
 * date, and updateBattery shows or hides the battery holder. A tap on the enable row flips a local
 * flag, the checkbox and the preview together. Only the done button writes the flag to
 * BATTERY_ON_PREF_KEY before going back. Back may show an interstitial and then finish from
 * onInterstitialClose, and a banner ad sits in BannerHolder.
 */
package com.talvelor.screen.app.activity_customize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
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

public class BatteryOptionActivity extends Activity implements View.OnClickListener, AdController.AdManagerListener {

    ImageView headerBackBtn;
    View headerLayout;
    RelativeLayout enableBatteryBtn;
    RelativeLayout batteryDoneBtn;
    CheckBox enableBatteryCheckBox;
    TextView enableBatteryText, batteryDoneText;

    Typeface typeface;
    RelativeLayout batteryHolder;
    /**
     * Working copy of the battery setting: it starts from the stored value (true when unset) and
     * is saved only by the done button.
     */
    boolean batteryEnabled;

    /**
     * Static, so every instance shares one preferences reference; initialize reassigns it on each
     * onCreate.
     */
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_option);
        new AdController(this, false);
        // initialize must come first, because setPreview and updateBattery use the typeface, spf
        // and batteryHolder it sets.
        initialize();
        setPreview();
        updateBattery();
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        // Runs after initialize, so BannerHolder has already been looked up and the banner can be
        // added.
        initBannerAM();
    }

    /**
     * Adds a banner from AdController when both the holder and an AdController instance exist.
     * Otherwise the holder is looked up again and cleared, and nothing is added.
     */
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

    /**
     * Besides binding views, sets the preview background from the stored background index by
     * building a drawable name. For example, index 3 looks up lock_bg_3 in this package. If no
     * such drawable exists, getIdentifier returns 0 and setBackgroundResource(0) leaves the
     * preview without a background.
     */
    void initialize() {
        // init font
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        // init spf
        spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        spfEdit = spf.edit();
        // Defaults to true, so the battery shows unless the user saved it off.
        batteryEnabled = spf.getBoolean(getString(R.string.BATTERY_ON_PREF_KEY), true);

        batteryHolder = findViewById(R.id.preview_battery_holder);
        (((TextView) findViewById(R.id.preview_battery_text))).setTypeface(typeface);

        // init ad
        BannerHolder = findViewById(R.id.BannerHolder);

        // init header
        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);
        // setOnClickListener
        headerBackBtn.setOnClickListener(this);
        // init others
        enableBatteryBtn = findViewById(R.id.enable_battery_btn);
        batteryDoneBtn = findViewById(R.id.set_battery_done);
        // set onclick
        enableBatteryBtn.setOnClickListener(this);
        batteryDoneBtn.setOnClickListener(this);

        // init text view
        enableBatteryText = findViewById(R.id.enable_battery_text);
        batteryDoneText = findViewById(R.id.set_battery_done_text);
        // set text font
        enableBatteryText.setTypeface(typeface);
        batteryDoneText.setTypeface(typeface);
        // init checkbox
        enableBatteryCheckBox = findViewById(R.id.enable_battery_checkbox);
        // set checkbox checked
        enableBatteryCheckBox.setChecked(batteryEnabled);

        // get restored background id
        int backgroundId = spf.getInt(getString(R.string.BG_SELECTED_PREF_KEY), 0);
        // find preview background
        RelativeLayout previewBG = findViewById(R.id.preview_background);
        // set preview background
        previewBG.setBackgroundResource(getResources().getIdentifier("lock_bg_" + backgroundId, "drawable",getPackageName()));
        // apply changes
        spfEdit.apply();
    }

    // Enable/Disable Battery function
    void toggleBatteryEnabled() {
        // Flips the working flag and keeps the checkbox and the preview in step with it; nothing
        // is saved until done.
        batteryEnabled = !batteryEnabled;
        enableBatteryCheckBox.setChecked(batteryEnabled);
        updateBattery();
    }

    // Enable/Disable Battery UI updating function
    private void updateBattery(){
        // INVISIBLE rather than GONE keeps the holder's space in the layout when it is hidden.
        if (batteryEnabled)
            batteryHolder.setVisibility(View.VISIBLE);
        else
            batteryHolder.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads each lock screen option from preferences and mirrors it in the preview. The date text
     * formats today's date with the pattern at index DATE_FORMAT_PREF_KEY (0 when unset) in the
     * date_formats array; a stored index beyond the array throws ArrayIndexOutOfBoundsException.
     */
    private void setPreview() {
        // The missed call and SMS icons default to hidden when their flags are unset.
        if (spf.getBoolean(getString(R.string.MISSED_CALL_ON_PREF_KEY), false))
            findViewById(R.id.imgMissedCall).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.imgMissedCall).setVisibility(View.INVISIBLE);
        if (spf.getBoolean(getString(R.string.SMS_ON_PREF_KEY), false))
            findViewById(R.id.imgMissedSms).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.imgMissedSms).setVisibility(View.INVISIBLE);
        // set time font
        ((TextView) (findViewById(R.id.preview_time_text))).setTypeface(typeface);
        // update time
        updateTimeTextView();
        // get date visible status
        if (spf.getBoolean(getString(R.string.DATE_ON_PREF_KEY), true)) {
            // set date visible
            findViewById(R.id.preview_date_text).setVisibility(View.VISIBLE);
            // set date font
            ((TextView) (findViewById(R.id.preview_date_text))).setTypeface(typeface);
            // get system date
            Date date = new Date(System.currentTimeMillis());
            // update date with selected pattern
            ((TextView) (findViewById(R.id.preview_date_text))).setText(DateFormat.format(getResources().getStringArray(R.array.date_formats)[spf.getInt(getString(R.string.DATE_FORMAT_PREF_KEY), 0)], date));
        } else {
            // The date defaults to shown; when it is off, the text is hidden but keeps its space.
            findViewById(R.id.preview_date_text).setVisibility(View.INVISIBLE);
        }
        // set swipe text font
        ((TextView) (findViewById(R.id.preview_swipe))).setTypeface(typeface);
    }

    // update time on time text view
    public void updateTimeTextView() {
        // A stored time format of 1, which is also the default, gives 24-hour text; any other
        // value gives 12-hour text with the AM/PM string. setPreview calls this once, so the
        // preview shows the time at which the screen opened.
        Calendar cal = Calendar.getInstance();
        // get 24 hours time format
        if (spf.getInt(getString(R.string.TIME_FORMAT_PREF_KEY), 1) == 1)
            ((TextView) (findViewById(R.id.preview_time_text))).setText(createTimeFormat(cal));
        else
            // set time according to AM/PM
            ((TextView) (findViewById(R.id.preview_time_text))).setText(createTimeFormatAM_PM(cal));
    }

    // set format 24 hour format time
    private String createTimeFormat(@NonNull Calendar cal) {
        // Two-digit hour (0-23) and minute: 9:05 gives "09:05" and 21:05 gives "21:05".
        return String.format(Locale.getDefault(), "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    // set format 12 hour format time
    private String createTimeFormatAM_PM(@NonNull Calendar cal) {
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 00:30 gives "12:30"
        // followed by the am string, and 13:07 gives "01:07" followed by the pm string, with no
        // space between the minutes and the suffix.
        return String.format(Locale.getDefault(), "%02d:%02d%s", cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM) == Calendar.AM ? getString(R.string.am) : getString(R.string.pm));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_btn:
                this.onBackPressed();
                break;
            case R.id.enable_battery_btn:
                toggleBatteryEnabled();
                break;
            case R.id.set_battery_done:
                // Done is the only place the flag is saved; the header back button leaves without
                // saving a toggled value.
                spfEdit.putBoolean(getString(R.string.BATTERY_ON_PREF_KEY), batteryEnabled);
                spfEdit.apply();
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no AdController, back closes the screen at once. When showAd returns true,
        // finishing waits for onInterstitialClose.
        if(AdController.getInstance()==null)
            BatteryOptionActivity.this.finish();
        else if(AdController.getInstance().showAd(getString(R.string.Back))==false){
            BatteryOptionActivity.this.finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app not visible only when the user leaves by their own action, such as
        // pressing Home; ordinary pauses keep it visible.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible and points AdController callbacks at this screen again, because
        // other screens also register themselves as the listener.
        AppState.getInstance().SetVisible(true);
        AdController.inApp = true;
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        // Rebuilds the banner only when the holder reference is missing; an existing holder keeps
        // its current banner.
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
        // Cleared on every pause and set again in onResume.
        AdController.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner's AdView; the cast assumes the holder's first child is an AdView and
        // throws ClassCastException otherwise.
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount() > 0) {
                ((AdView) (BannerHolder.getChildAt(0))).destroy();
            }
        }
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Completes the back flow that onBackPressed deferred, once the interstitial is dismissed.
        BatteryOptionActivity.this.finish();
    }

    /**
     * This screen never requests a native ad, and both native callbacks do nothing.
     */
    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked AdView and swaps in a new banner from getBanner. BannerHolder must
        // already be non-null, since this method does not check it.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) (BannerHolder.getChildAt(0))).destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // There is no native ad check here, so every successful banner load shows the holder.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            // GONE hides the holder and also frees its space in the layout.
            BannerHolder.setVisibility(View.GONE);
        }
    }
}
