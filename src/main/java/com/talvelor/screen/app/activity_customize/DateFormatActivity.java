/*
 * Shows the lock-screen date setting with a live preview of the lock screen: clock, date, battery,
 * missed-call and SMS icons, and the chosen background. onCreate reads the saved settings from
 * SharedPreferences in initialize, then setPreview and updateDateState draw the preview from them.
 * The on/off toggle lives only in dateEnabled until the done button writes it back, while the
 * format is picked in DateFormatDialog and re-read from preferences when that dialog is dismissed.
 * Leaving the screen goes through onBackPressed, which may first show an interstitial and defer
 * finish() to onInterstitialClose; a banner ad sits in BannerHolder for the life of the screen.
 */
package com.talvelor.screen.app.activity_customize;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.talvelor.screen.app.customComponents.DateFormatDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatActivity extends Activity implements View.OnClickListener, AdController.AdManagerListener {

    View headerLayout;
    ImageView headerBackBtn;
    RelativeLayout enableDateBtn, dateFormatBtn, dateDoneBtn;
    TextView timePreviewTextView, datePreviewTextView;
    TextView enableDateText, dateFormatText, dateDoneText;
    CheckBox enableDateCheckBox;

    /**
     * Static, so every instance of this screen shares one reference; initialize reassigns it on
     * each creation.
     */
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;

    Typeface typeface;
    /**
     * Working copy of the date on/off setting: the row click flips it in memory, and only the done
     * button stores it, so leaving by back discards the change.
     */
    boolean dateEnabled;
    String dateFormatMode;
    String[] dateFormats;
    RelativeLayout BannerHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_format);

        // The new object is not kept; the rest of the class reaches the controller only through
        // AdController.getInstance(), checked for null at each use.
        new AdController(this,false);

        // initialize must run first, because setPreview and updateDateState use the views,
        // typeface and spf it sets.
        initialize();
        setPreview();
        updateDateState();
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }
    /**
     * Adds a banner only if initialize found BannerHolder; with no controller instance it re-finds
     * and empties the holder and checks again, which adds a banner only if an instance exists by
     * then.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AdController.getInstance() != null)
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            else {
                BannerHolder = this.findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AdController.getInstance() != null) {
                    BannerHolder.addView(AdController.getInstance().getBanner(this));
                }
            }
        }
    }
    void initialize() {
        dateFormats = getResources().getStringArray(R.array.date_formats);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        // This preferences file, named after the package and opened private, is the
        // one the other settings screens write.
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEdit = spf.edit();

        dateEnabled = spf.getBoolean(getString(R.string.DATE_ON_PREF_KEY), true);
        // The stored index must lie inside the date_formats array or this lookup throws; with
        // nothing stored, index 0 picks the first pattern.
        dateFormatMode = dateFormats[spf.getInt(getString(R.string.DATE_FORMAT_PREF_KEY), 0)];

        timePreviewTextView = findViewById(R.id.preview_time_text);
        datePreviewTextView = findViewById(R.id.preview_date_text);
        BannerHolder=findViewById(R.id.BannerHolder);

        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);
        enableDateBtn = findViewById(R.id.enable_date_btn);
        dateFormatBtn = findViewById(R.id.date_format_btn);
        dateDoneBtn = findViewById(R.id.set_date_done);

        enableDateText = findViewById(R.id.enable_date_text);
        dateFormatText = findViewById(R.id.date_format_text);
        dateDoneText = findViewById(R.id.set_date_done_text);

        enableDateCheckBox = findViewById(R.id.enable_date_checkbox);

        enableDateCheckBox.setChecked(dateEnabled);

        RelativeLayout layout = findViewById(R.id.preview_background);
        // A stored index of 3 asks for drawable lock_bg_3; if no drawable has that name,
        // getIdentifier returns 0 and setBackgroundResource(0) leaves the preview with no
        // background.
        int bgIndex = spf.getInt(getString(R.string.BG_SELECTED_PREF_KEY), 0);
        int resource = getResources().getIdentifier("lock_bg_" + bgIndex, "drawable", getPackageName());
        layout.setBackgroundResource(resource);

        spfEdit.apply();

        timePreviewTextView.setTypeface(typeface);
        enableDateText.setTypeface(typeface);
        dateFormatText.setTypeface(typeface);
        dateDoneText.setTypeface(typeface);
        datePreviewTextView.setTypeface(typeface);

        enableDateBtn.setOnClickListener(this);
        dateFormatBtn.setOnClickListener(this);
        dateDoneBtn.setOnClickListener(this);
        headerBackBtn.setOnClickListener(this);

    }

    void showDateFormatDialog() {
        DateFormatDialog customDialog = new DateFormatDialog(this, typeface);
        // The dialog is handed only the context and typeface, so the preview is redrawn on
        // dismissal from whatever format index the preferences then hold.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateDateState();
            }
        });
        customDialog.show();
    }

    /**
     * The checkbox is only set from code here, and the row's click listener drives it, so the
     * field and the box stay in step.
     */
    void toggleDateEnabled() {
        dateEnabled = !dateEnabled;
        enableDateCheckBox.setChecked(dateEnabled);
        updateDateState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_btn: {
                onBackPressed();
                break;
            }
            case R.id.enable_date_btn: {
                toggleDateEnabled();
                break;
            }
            case R.id.date_format_btn: {
                showDateFormatDialog();
                break;
            }
            case R.id.set_date_done: {
                // Only the on/off flag is written here; the format index is read by
                // updateDateState from preferences and is never stored by this class.
                spfEdit.putBoolean(getString(R.string.DATE_ON_PREF_KEY), dateEnabled);
                spfEdit.apply();
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    // show preview
    private void setPreview() {
        // Battery defaults to shown, missed calls and SMS to hidden; INVISIBLE keeps each hidden
        // view's space, so the rest of the preview does not shift.
        if (spf.getBoolean(getString(R.string.BATTERY_ON_PREF_KEY), true)) {
            TextView batteryLevelTextView = findViewById(R.id.preview_battery_text);
            batteryLevelTextView.setTypeface(typeface);
        } else {
            View batteryView = findViewById(R.id.preview_battery_holder);
            batteryView.setVisibility(View.INVISIBLE);
        }
        if (!spf.getBoolean(getString(R.string.MISSED_CALL_ON_PREF_KEY), false)) {
            View missedCallView = findViewById(R.id.imgMissedCall);
            missedCallView.setVisibility(View.INVISIBLE);
        }
        if (!spf.getBoolean(getString(R.string.SMS_ON_PREF_KEY), false)) {
            View missedSMSView = findViewById(R.id.imgMissedSms);
            missedSMSView.setVisibility(View.INVISIBLE);
        }

        updateTimeTextView();

        TextView swipeTextView = findViewById(R.id.preview_swipe);
        swipeTextView.setTypeface(typeface);
    }

    private void updateDateState() {
        if (dateEnabled) {
            datePreviewTextView.setVisibility(View.VISIBLE);
            Date date = new Date(System.currentTimeMillis());
            // Re-reads the format index from preferences instead of using dateFormatMode, so a
            // format stored after onCreate still reaches the preview.
            datePreviewTextView.setText(android.text.format.DateFormat.format(getResources().getStringArray(R.array.date_formats)[spf.getInt(getString(R.string.DATE_FORMAT_PREF_KEY), 0)], date));
        } else {
            datePreviewTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void updateTimeTextView() {
        Calendar cal = Calendar.getInstance();
        // Value 1, also the default, gives 24-hour time, so 21:05 shows "21:05"; any other stored
        // value uses the 12-hour form below.
        int format = spf.getInt(getString(R.string.TIME_FORMAT_PREF_KEY), 1);

        if (format == 1) {
            timePreviewTextView.setText(createTimeFormat(cal));
        } else {
            timePreviewTextView.setText(createTimeFormatAM_PM(cal));
        }
    }
    private String createTimeFormat(@NonNull Calendar calendar) {
        return String.format(Locale.getDefault(),"%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
    private String createTimeFormatAM_PM(@NonNull Calendar calendar) {
        // Calendar.HOUR runs 0 to 11, so 21:05 gives "09:05" plus the pm string, and noon or
        // midnight show hour "12".
        return String.format(Locale.getDefault(),"%02d:%02d%s", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR) ,
                calendar.get(Calendar.MINUTE),
                getString(calendar.get(Calendar.AM_PM) == Calendar.AM ?
                        R.string.am : R.string.pm));
    }
    @Override
    public void onBackPressed() {
        // If showAd returns true the screen stays open and onInterstitialClose finishes it later;
        // with no controller, or when no ad is shown, it closes at once.
        if (AdController.getInstance() == null || !AdController.getInstance().showAd(getString(R.string.Back))) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // inApp is true only between onResume and onPause of this screen.
        AdController.inApp = true;

        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        // Runs only when initialize did not find BannerHolder; if the lookup here also finds
        // nothing, removeAllViews throws.
        if (BannerHolder == null) {
            BannerHolder = this.findViewById(R.id.BannerHolder);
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
        // The cast assumes the holder's first child is the AdView that getBanner returned.
        if (BannerHolder != null&&BannerHolder.getChildCount()>0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }
    @Override
    public void onInterstitialLoaded(String location) {

    }

    /**
     * Completes a back press that was held open to show an interstitial.
     */
    @Override
    public void onInterstitialClose(String location) {
        finish();
    }

    @Override
    public void onBannerLoaded() {
        if(BannerHolder != null){
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null){
            // GONE, not INVISIBLE, so the empty holder takes no space in the layout.
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked banner and puts a newly fetched one in its place.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onInterstitialShow(String location) {

    }



    @Override
    public void onNativeClicked() {

    }
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

}
