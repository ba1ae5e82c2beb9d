/*
 * Builds a settings screen where the user turns the missed-call and SMS icons of the lock screen
 * preview on or off, and saves that choice to shared preferences when Done is tapped. onCreate
 * loads the saved flags and preview settings from the package-named preferences, draws the preview
 * (battery, time, date, swipe text, background) and then shows or hides the two icons. Tapping the
 * toggle row first asks for notification listener access unless it is recorded as granted. The
 * return from settings marks it granted and runs the toggle again. Back and Done go through an
 * AdController interstitial, and a banner from AdController fills the holder view.
 */
package com.talvelor.screen.app.activity_customize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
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

public class NotificationOptionActivity extends Activity implements View.OnClickListener, AdController.AdManagerListener {

    RelativeLayout enableMissedCallBtn, notificationDoneBtn;
    TextView enableMissedCallText, notificationDoneText, timePreviewTextView;
    CheckBox enableMissedCallCbx;
    /**
     * Static and shared by every instance of this screen; initialize assigns it, and setPreview
     * and updateTimeTextView read it, so initialize must run before either of them.
     */
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    Typeface typeface;
    /**
     * Working copies of the two icon flags; they reach preferences only from the Done case in
     * onClick, so leaving by Back discards any toggle.
     */
    boolean missedCallEnabled, isPermissionGranted, smsEnabled;
    /**
     * Request code that lets onActivityResult recognise the return from the notification listener
     * settings screen.
     */
    private final int LISTENER_CODE = 6582;
    ImageView headerBackBtn;
    View headerLayout;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_option);
        // Created before any AdController.getInstance() call below, which is null-checked each
        // time.
        new AdController(this, false);
        initialize();
        setPreview();
        updateViews();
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
        // The font named by a string resource is loaded from assets and applied to every label and
        // preview text on this screen.
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEdit = spf.edit();
        // Both flags default to false, so on first run the toggle is unchecked and both icons are
        // hidden.
        missedCallEnabled = spf.getBoolean(getString(R.string.MISSED_CALL_ON_PREF_KEY), false);
        smsEnabled = spf.getBoolean(getString(R.string.SMS_ON_PREF_KEY), false);
        isPermissionGranted = spf.getBoolean(getString(R.string.IS_PERMISSION_GRANTED), false);

        BannerHolder = findViewById(R.id.BannerHolder);
        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener(this);
        enableMissedCallBtn = findViewById(R.id.enable_missed_call_btn);
        notificationDoneBtn = findViewById(R.id.set_notification_done);
        enableMissedCallBtn.setOnClickListener(this);
        notificationDoneBtn.setOnClickListener(this);

        enableMissedCallText = findViewById(R.id.enable_missed_call_text);
        notificationDoneText = findViewById(R.id.set_notification_done_text);
        timePreviewTextView = findViewById(R.id.preview_time_text);
        timePreviewTextView.setTypeface(typeface);
        enableMissedCallText.setTypeface(typeface);
        notificationDoneText.setTypeface(typeface);

        enableMissedCallCbx = findViewById(R.id.enable_missed_call_checkbox);
        enableMissedCallCbx.setChecked(missedCallEnabled);

        setPreview();

        RelativeLayout previewBg = findViewById(R.id.preview_background);
        // The background index defaults to 0 and is resolved by drawable name, e.g. index 3 gives
        // "lock_bg_3"; getIdentifier returns 0 when no such drawable exists.
        int bg_index = spf.getInt(getString(R.string.BG_SELECTED_PREF_KEY), 0);
        previewBg.setBackgroundResource(getResources().getIdentifier("lock_bg_" + bg_index, "drawable", getPackageName()));
        spfEdit.apply();
    }

    private void setPreview() {

        // Battery display defaults to on; when on, only the typeface is set here and the text
        // comes from the layout.
        if (spf.getBoolean(getString(R.string.BATTERY_ON_PREF_KEY), true)) {
            TextView  textView = findViewById(R.id.preview_battery_text);
            textView.setTypeface(typeface);
        } else {
            findViewById(R.id.preview_battery_holder).setVisibility(View.INVISIBLE);
        }

        updateTimeTextView();


        TextView preview_date_text = findViewById(R.id.preview_date_text);
        if (spf.getBoolean(getString(R.string.DATE_ON_PREF_KEY), true)) {
            preview_date_text.setTypeface(typeface);
            Date date = new Date(System.currentTimeMillis());
            // Indexes R.array.date_formats (default 0, the first pattern); a stored index at or
            // beyond the array length would throw.
            int date_text_index = spf.getInt(getString(R.string.DATE_FORMAT_PREF_KEY), 0);
            preview_date_text.setText(DateFormat.format(getResources().getStringArray(R.array.date_formats)[date_text_index], date));
        } else {
            preview_date_text.setVisibility(View.INVISIBLE);
        }
        TextView text_swipe = findViewById(R.id.preview_swipe);
        text_swipe.setTypeface(typeface);
    }

    public void updateTimeTextView() {
        Calendar c = Calendar.getInstance();

        // Mode 1 (the default) means 24-hour; any other value falls through to the AM/PM form.
        int time_format_mode = spf.getInt(getString(R.string.TIME_FORMAT_PREF_KEY), 1);

        if (time_format_mode == 1) {
            timePreviewTextView.setText(createTimeFormat(c));
        } else {
            timePreviewTextView.setText(createTimeFormatAM_PM(c));
        }
    }

    private String createTimeFormat(@NonNull Calendar time) {
        // Uses HOUR_OF_DAY with zero padding, so 9:05 PM becomes "21:05".
        return String.format(Locale.getDefault(), "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private String createTimeFormatAM_PM(@NonNull Calendar time) {
        // Calendar.HOUR runs 0–11, so 0 is shown as 12: 00:30 gives "12:30" plus the am string,
        // and 13:07 gives "01:07" plus the pm string.
        return String.format(Locale.getDefault(), "%02d:%02d%s",
                time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR), time.get(Calendar.MINUTE), getString(time.get(Calendar.AM_PM) == Calendar.AM ? R.string.am : R.string.pm));
    }

    void toggleMissedCallEnabled() {
        // Checks the stored preference flag, not live listener access, so once the flag is saved
        // the dialog is skipped even if access is later revoked.
        if (!isPermissionGranted) {
            requestPermissions();
        } else {
            missedCallEnabled = !missedCallEnabled;
            // The SMS icon has no control of its own and always follows the missed-call toggle.
            smsEnabled = missedCallEnabled;
            enableMissedCallCbx.setChecked(missedCallEnabled);
            updateViews();
        }
    }

    /**
     * Hides the icons whose flag is off and shows those whose flag is on.
     */
    private void updateViews() {
        // INVISIBLE rather than GONE keeps each icon's space, so the rest of the preview does not
        // move when a flag changes.
        if (!missedCallEnabled) {
            findViewById(R.id.imgMissedCall).setVisibility(View.INVISIBLE);
        } else
            findViewById(R.id.imgMissedCall).setVisibility(View.VISIBLE);
        if (!smsEnabled) {
            findViewById(R.id.imgMissedSms).setVisibility(View.INVISIBLE);
        } else
            findViewById(R.id.imgMissedSms).setVisibility(View.VISIBLE);
    }

    private void requestPermissions() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.permission_notif_have_to));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    i.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                } else {
                    i.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                }

                // The result comes back to onActivityResult tagged with LISTENER_CODE.
                startActivityForResult(i, LISTENER_CODE);
            }
        });
        dialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LISTENER_CODE) {
            // The grant is recorded whatever resultCode is, and the toggle runs straight away, so
            // returning from settings flips the missed-call flag once.
            spfEdit.putBoolean(getString(R.string.IS_PERMISSION_GRANTED), true);
            isPermissionGranted = true;
            spfEdit.apply();
            toggleMissedCallEnabled();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_btn:
                onBackPressed();
                break;
            case R.id.enable_missed_call_btn:
                toggleMissedCallEnabled();
                break;
            case R.id.set_notification_done:
                // The only place the icon flags are written; apply saves them asynchronously
                // before the screen closes.
                spfEdit.putBoolean(getString(R.string.MISSED_CALL_ON_PREF_KEY), missedCallEnabled);
                spfEdit.putBoolean(getString(R.string.SMS_ON_PREF_KEY), smsEnabled);
                spfEdit.apply();
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes at once when there is no controller or showAd returns false; when showAd
        // returns true, finishing is left to onInterstitialClose.
        if (AdController.getInstance() == null || !AdController.getInstance().showAd(getString(R.string.Back))) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as not visible when the user leaves; onResume sets it back to visible.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // inApp is true only between onResume and onPause.
        AdController.inApp = true;
        if (AdController.getInstance() != null)
            AdController.getInstance().setAdManagerListener(this);

        // The banner is rebuilt here only when the holder reference is still null.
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
        // The first child of the holder is taken to be the AdView from getBanner, and it is
        // destroyed with the activity.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    public void onInterstitialLoaded(String tag) {
    }

    @Override
    public void onInterstitialClose(String tag) {
        // Completes the back navigation that was delayed while the interstitial was on screen.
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
        // Swaps the clicked banner for a fresh one from the controller, destroying the old AdView
        // first.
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
            // GONE frees the banner's space in the layout when no ad can be loaded.
            BannerHolder.setVisibility(View.GONE);
        }
    }
}
