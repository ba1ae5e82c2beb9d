/*
 * Builds and runs a lock-screen overlay inside an Activity. createLock reads the saved PIN and
 * display settings from the app's private SharedPreferences, then inflates a two-page ViewPager: a
 * swipe page with time, date, battery and missed-call/SMS icons, and a PIN pad page. It also
 * registers one receiver for clock, date and battery broadcasts. Digit taps build a four-character
 * string that is compared with the stored PIN. A match, or an unlock command through
 * LockReceiver's static listener, clears the views and finishes the Activity. createLock must run
 * before resumeLock or any tap, and destroyLock undoes the receiver and the static hooks.
 */
package com.talvelor.screen.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.talvelor.screen.app.R;
import com.talvelor.screen.app.adapters.LockAdapter;
import com.talvelor.screen.app.receivers.LockReceiver;
import com.talvelor.screen.app.services.NotificationListenerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class LockUtils implements View.OnClickListener, NotificationListenerService.NLServiceListener {

    /**
     * Static, so every instance shares it; getSavedPin fills it during createLock.
     */
    private static String PIN_FOR_UNLOCK;
    /**
     * One filter drives timeChangedReceiver, so battery changes refresh the same views as clock
     * ticks; ACTION_TIME_TICK fires once a minute and only reaches receivers registered in code,
     * as this one is.
     */
    static final IntentFilter TIME_CHANGE_INTENT_FILTER;
    public RelativeLayout wrapperView;
    private Context context;
    private Animation wiggleAnim;
    private TextView dateText;
    private RelativeLayout bgForBlur;
    private SharedPreferences prefs;
    private LinearLayout pinsHolder;
    private TextView swipeText;
    private int selectedBgNumber;
    private TextView batteryText;
    private TextView timeText;
    private RelativeLayout lockHeaderHolder;
    private RelativeLayout batteryStatusHolder;
    private View swipeView;
    private View pinView;
    private boolean shouldUnlockScreen = true;
    private Typeface typeface;
    private ShimmerFrameLayout shimmerFrameLayout;
    private ViewPager lockPager;
    private ImageView btn1;
    private ImageView btn2;
    private ImageView btn3;
    private ImageView btn4;
    private ImageView btn5;
    private ImageView btn6;
    private ImageView btn7;
    private ImageView btn8;
    private ImageView btn9;
    private ImageView btn0;
    private ImageView btnBackSpace;
    private ImageView btnCancel;
    private ImageView[] pinImages;
    private TextView enterPasswordText;
    private Activity masterActivity;
    /**
     * Digits entered so far on the PIN pad; resetPins sets it to "", and checkCombination and
     * deleteNumberFromCombination grow and shrink it one digit at a time.
     */
    private String LOCK_COMBINATION;
    /**
     * Read by updateTimeTextView: 1 gives a zero-padded 24-hour clock, any other value gives a
     * 12-hour clock, and 0 also adds an am/pm suffix.
     */
    private int timeFormat;
    private boolean timeEnabled;
    private boolean dateEnabled;
    private boolean batteryEnabled;
    private boolean missedCallEnabled;
    private boolean smsEnabled;
    private float batteryPercentage;
    private String dateFormat;
    private UnlockListener unlockListener;

    /**
     * Stay null until createLock finds them, which is why every handler that shows or hides them
     * checks for null first.
     */
    private ImageView imgMissedCall = null, imgMissedSms = null;
    /**
     * Set only by notificationOn during the initial scan in createLock, so that method knows which
     * icons no active notification matched and must be hidden.
     */
    private boolean callHas, smsHas;
    /**
     * Package names that handle ACTION_DIAL; an active notification from any of them counts as a
     * missed call.
     */
    private ArrayList<String> packageDials;
    private String packageSms;

    static {
        TIME_CHANGE_INTENT_FILTER = new IntentFilter();
        TIME_CHANGE_INTENT_FILTER.addAction(Intent.ACTION_TIME_TICK);
        TIME_CHANGE_INTENT_FILTER.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        TIME_CHANGE_INTENT_FILTER.addAction(Intent.ACTION_TIME_CHANGED);
        TIME_CHANGE_INTENT_FILTER.addAction(Intent.ACTION_DATE_CHANGED);
        TIME_CHANGE_INTENT_FILTER.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * The context must be an Activity because of the cast, which throws ClassCastException
     * otherwise. The notification hook is installed here, before createLock builds any views, so
     * callbacks can arrive while the icon fields are still null.
     */
    public LockUtils(Context context) {
        this.context = context;
        masterActivity = (Activity) context;
        prefs = context.getSharedPreferences(context.getPackageName(),
                Activity.MODE_PRIVATE);
        NotificationListenerService.nlServiceListener = this;
    }

    /**
     * Matches one notifying package, ignoring case, against the dialer list and then the default
     * SMS package, showing the matching icon only when that feature is enabled. Any exception, for
     * example packageSms being null, is caught and ignored, so a failed match leaves the icons
     * unchanged.
     */
    private void notificationOn(String packageName) {
        try {
            for (int i = 0; i < packageDials.size(); i++) {
                if (packageName.equalsIgnoreCase(packageDials.get(i))) {
                    if (imgMissedCall != null && missedCallEnabled) {
                        imgMissedCall.setVisibility(View.VISIBLE);
                        callHas = true;
                    }
                }
            }
            if (packageSms.equalsIgnoreCase(packageName)) {
                if (imgMissedSms != null && smsEnabled) {
                    imgMissedSms.setVisibility(View.VISIBLE);
                    smsHas = true;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each activity that resolves ACTION_DIAL adds its app's package, so an app with several such
     * activities appears more than once; the matching loop in notificationOn does not mind
     * repeats.
     */
    private ArrayList<String> getPackagesOfDialerApps(Context con) {
        ArrayList<String> dialerPackages = new ArrayList<>();
        Intent tempIntent = new Intent();
        tempIntent.setAction(Intent.ACTION_DIAL);
        PackageManager pm = con.getPackageManager();
        List<ResolveInfo> tempList = pm.queryIntentActivities(tempIntent, 0);
        for (ResolveInfo ri : tempList) {
            dialerPackages.add(ri.activityInfo.applicationInfo.packageName);
        }
        return dialerPackages;
    }

    /**
     * From KitKat on, asks Telephony for the default SMS app. Older versions read the secure
     * setting, return null when it is absent, and otherwise return the package of that app's
     * launch activity.
     */
    @SuppressLint("NewApi")
    private String getPackageOfSms(Context con) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(con);
        } else {
            String smsApp = Settings.Secure.getString(con.getContentResolver(), "sms_default_application");
            if (smsApp == null)
                return null;
            PackageManager packageManager = con.getPackageManager();
            Intent iIntent = packageManager.getLaunchIntentForPackage(smsApp);
            ResolveInfo mInfo = packageManager.resolveActivity(iIntent, 0);
            return mInfo.activityInfo.packageName;
        }
    }

    /**
     * Falls back to "0000" when no PIN has been saved.
     */
    private void getSavedPin() {
        PIN_FOR_UNLOCK = prefs.getString(
                context.getString(R.string.PIN_PREF_KEY), "0000");
    }

    // Check whether to show time date or not
    private void getVisibilitySettings() {
        timeEnabled = prefs.getBoolean(
                context.getString(R.string.TIME_ON_PREF_KEY), true);
        dateEnabled = prefs.getBoolean(
                context.getString(R.string.DATE_ON_PREF_KEY), true);
        batteryEnabled = prefs.getBoolean(
                context.getString(R.string.BATTERY_ON_PREF_KEY), true);
        missedCallEnabled = prefs.getBoolean(
                context.getString(R.string.MISSED_CALL_ON_PREF_KEY), false);
        smsEnabled = prefs.getBoolean(
                context.getString(R.string.SMS_ON_PREF_KEY), false);
        timeFormat = prefs.getInt(
                context.getString(R.string.TIME_FORMAT_PREF_KEY),
                1);
        // The saved integer indexes R.array.date_formats, defaulting to 0; a stored index past the
        // array's end throws ArrayIndexOutOfBoundsException.
        dateFormat = context
                .getResources()
                .getStringArray(R.array.date_formats)[prefs.getInt(
                context.getString(R.string.DATE_FORMAT_PREF_KEY),
                0)];
    }

    /**
     * Appends the digit and fills the dot at index length minus one. For example, "12" plus 7
     * becomes "127" and fills pinImages[2]. At four digits the string is checked at once: a match
     * unlocks, a miss clears it and wiggles the dots. Because of this, the string never keeps more
     * than four digits.
     */
    private void checkCombination(int number) {
        LOCK_COMBINATION = LOCK_COMBINATION + number;
        if (LOCK_COMBINATION.length() - 1 < pinImages.length) {
            pinImages[LOCK_COMBINATION.length() - 1]
                    .setImageResource(R.drawable.pin_full);
            btnBackSpace.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            if (LOCK_COMBINATION.length() == 4) {
                if (LOCK_COMBINATION.equalsIgnoreCase(PIN_FOR_UNLOCK)) {
                    unlockScreen();
                } else {
                    resetPins();
                    pinsHolder.startAnimation(wiggleAnim);
                }
            }
        }
    }

    /**
     * Empties the dot of the last digit before trimming it. When nothing is left, cancel takes
     * backspace's place again, so the pad shows exactly one of the two buttons.
     */
    private void deleteNumberFromCombination() {
        if (LOCK_COMBINATION.length() > 0) {
            pinImages[LOCK_COMBINATION.length() - 1]
                    .setImageResource(R.drawable.pin_empty);
            LOCK_COMBINATION = LOCK_COMBINATION.substring(0,
                    LOCK_COMBINATION.length() - 1);
            Log.v("PIN_CHECK_TEST", String.valueOf(LOCK_COMBINATION.length()));
            if (LOCK_COMBINATION.length() == 0) {
                btnBackSpace.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        } else {
            btnBackSpace.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Cancel returns the pager to page 1, the page it opens on, and
        // that page change does not clear the entered digits; resetPins runs only when page 0 is
        // selected.
        switch (v.getId()) {
            case R.id.pin_btn_0:
                checkCombination(0);
                break;
            case R.id.pin_btn_1:
                checkCombination(1);
                break;
            case R.id.pin_btn_2:
                checkCombination(2);
                break;
            case R.id.pin_btn_3:
                checkCombination(3);
                break;
            case R.id.pin_btn_4:
                checkCombination(4);
                break;
            case R.id.pin_btn_5:
                checkCombination(5);
                break;
            case R.id.pin_btn_6:
                checkCombination(6);
                break;
            case R.id.pin_btn_7:
                checkCombination(7);
                break;
            case R.id.pin_btn_8:
                checkCombination(8);
                break;
            case R.id.pin_btn_9:
                checkCombination(9);
                break;
            case R.id.pin_btn_backspace:
                deleteNumberFromCombination();
                break;
            case R.id.pin_btn_cancel:
                lockPager.setCurrentItem(1, true);
                break;
        }
    }

    /**
     * From the branches: eventType 0 shows an icon and 1 hides it, while notificationType 1
     * selects the SMS icon and 0 the missed-call icon. Each icon changes only when it exists and
     * its feature is enabled.
     */
    @Override
    public void onNotification(int eventType, int notificationType) {
        // Any other pair of values matches no branch and changes nothing.
        if (eventType == 0 && notificationType == 1) {
            if (imgMissedSms != null && smsEnabled)
                imgMissedSms.setVisibility(View.VISIBLE);
        } else if (eventType == 1 && notificationType == 1) {
            if (imgMissedSms != null && smsEnabled)
                imgMissedSms.setVisibility(View.INVISIBLE);
        } else if (eventType == 0 && notificationType == 0) {
            if (imgMissedCall != null && missedCallEnabled)
                imgMissedCall.setVisibility(View.VISIBLE);
        } else if (eventType == 1 && notificationType == 0) {
            if (imgMissedCall != null && missedCallEnabled)
                imgMissedCall.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the whole lock in a fixed order. Settings are loaded before views are built because
     * visibility and formats depend on them, and the listener and receiver are hooked up last so
     * no callback reaches half-built views.
     */
    public void createLock() throws Exception {
        LockReceiver.shouldRestartLockScreen = true;
        selectedBgNumber = prefs.getInt(
                context.getString(R.string.BG_SELECTED_PREF_KEY), 0);
        getSavedPin();
        getVisibilitySettings();
        wrapperView = new RelativeLayout(context);
        View.inflate(context, R.layout.activity_lock, wrapperView);
        bgForBlur = wrapperView
                .findViewById(R.id.background_for_blur);

        // Picks the background by resource name, e.g. selectedBgNumber 3 looks up drawable
        // "lock_bg_3"; getIdentifier returns 0 when no such drawable exists.
        bgForBlur.setBackgroundResource(context.getResources().getIdentifier(
                "lock_bg_" + selectedBgNumber, "drawable",
                context.getPackageName()));
        typeface = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_name));
        swipeView = View.inflate(context, R.layout.swipe_lock, null);
        pinView = View.inflate(context, R.layout.pin_lock, null);
        swipeText = swipeView.findViewById(R.id.text_view_swipe);
        swipeText.setTypeface(typeface);

        dateText = swipeView.findViewById(R.id.date_text);
        dateText.setTypeface(typeface);

        if (!dateEnabled) {
            dateText.setVisibility(View.INVISIBLE);
        } else {
            dateText.setVisibility(View.VISIBLE);
        }

        timeText = swipeView.findViewById(R.id.time_text);
        timeText.setTypeface(typeface);

        if (!timeEnabled) {
            timeText.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);
        }

        batteryText = swipeView.findViewById(R.id.battery_text);
        batteryText.setTypeface(typeface);

        batteryStatusHolder = swipeView
                .findViewById(R.id.battery_status_holder);

        if (!batteryEnabled) {
            batteryStatusHolder.setVisibility(View.INVISIBLE);
        } else {
            batteryStatusHolder.setVisibility(View.VISIBLE);
        }

        lockHeaderHolder = swipeView
                .findViewById(R.id.lock_header_holder);

        // The whole header hides only when time, date and battery are all switched off.
        if (!batteryEnabled && !timeEnabled && !dateEnabled) {
            lockHeaderHolder.setVisibility(View.INVISIBLE);
        } else {
            lockHeaderHolder.setVisibility(View.VISIBLE);
        }

        shimmerFrameLayout = swipeView
                .findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setDuration(1500);
        shimmerFrameLayout.startShimmerAnimation();
        LockAdapter adapter = new LockAdapter(swipeView, pinView);

        lockPager = wrapperView.findViewById(R.id.swipe_pager);
        lockPager.setAdapter(adapter);
        // The page-change listener is attached after this call, so the first selection neither
        // blurs the background nor runs resetPins.
        lockPager.setCurrentItem(1);
        lockPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Entering page 0 clears the PIN and blurs the background behind it; selecting any
                // other page removes the blur.
                if (index == 0) {
                    resetPins();
                    Blurry.with(context).radius(20).sampling(4)
                            .color(context.getResources().getColor(R.color.blur_bg_color))
                            .async().animate(200).onto(bgForBlur);
                } else {
                    Blurry.delete(bgForBlur);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        unlockListener = new UnlockListener() {

            @Override
            public void onUnlockCommand() {
                shouldUnlockScreen = true;
                Log.e("UNLOCK", "SCREEN");
                unlockScreen();
            }
        };

        imgMissedCall = swipeView.findViewById(R.id.imgMissedCall);
        imgMissedSms = swipeView.findViewById(R.id.imgMissedSms);

        // Active notifications decide the starting state of both icons; if reading them throws,
        // the exception is swallowed and callHas and smsHas stay false.
        NotificationListenerService nls = NotificationListenerService.get();

        packageDials = getPackagesOfDialerApps(context);
        packageSms = getPackageOfSms(context);

        callHas = false;
        smsHas = false;

        try {
            StatusBarNotification[] statusBarNotification = nls
                    .getActiveNotifications();
            for (StatusBarNotification sbn : statusBarNotification) {
                notificationOn(sbn.getPackageName());
            }
        } catch (Exception e) {
        }

        // Hides each enabled icon that no active notification matched during the scan above.
        if (!callHas) {
            if (imgMissedCall != null && missedCallEnabled)
                imgMissedCall.setVisibility(View.INVISIBLE);
        }
        if (!smsHas) {
            if (imgMissedSms != null && smsEnabled)
                imgMissedSms.setVisibility(View.INVISIBLE);
        }

        btn1 = pinView.findViewById(R.id.pin_btn_1);
        btn2 = pinView.findViewById(R.id.pin_btn_2);
        btn3 = pinView.findViewById(R.id.pin_btn_3);
        btn4 = pinView.findViewById(R.id.pin_btn_4);
        btn5 = pinView.findViewById(R.id.pin_btn_5);
        btn6 = pinView.findViewById(R.id.pin_btn_6);
        btn7 = pinView.findViewById(R.id.pin_btn_7);
        btn8 = pinView.findViewById(R.id.pin_btn_8);
        btn9 = pinView.findViewById(R.id.pin_btn_9);
        btn0 = pinView.findViewById(R.id.pin_btn_0);
        btnBackSpace = pinView.findViewById(R.id.pin_btn_backspace);
        btnCancel = pinView.findViewById(R.id.pin_btn_cancel);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btnBackSpace.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Four dots fix the PIN length, which is why checkCombination compares at exactly four
        // digits.
        pinImages = new ImageView[4];

        pinImages[0] = pinView.findViewById(R.id.pin_1);
        pinImages[1] = pinView.findViewById(R.id.pin_2);
        pinImages[2] = pinView.findViewById(R.id.pin_3);
        pinImages[3] = pinView.findViewById(R.id.pin_4);
        enterPasswordText = pinView
                .findViewById(R.id.text_view_enter_password);
        enterPasswordText.setTypeface(typeface);

        pinsHolder = pinView.findViewById(R.id.pins_holder);

        wiggleAnim = AnimationUtils.loadAnimation(context, R.anim.wiggle_anim);

        // Published to the static hook only after all views exist, so an unlock command cannot
        // arrive before unlockScreen has something to clear.
        LockReceiver.listener = unlockListener;

        // Registered on masterActivity, so destroyLock must run on this same instance;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        masterActivity.registerReceiver(timeChangedReceiver,
                TIME_CHANGE_INTENT_FILTER);
    }

    /**
     * Needs pinImages, btnBackSpace and btnCancel, so it only works after createLock has run.
     */
    private void resetPins() {
        LOCK_COMBINATION = "";
        for (ImageView img : pinImages)
            img.setImageResource(R.drawable.pin_empty);
        btnBackSpace.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the displays right away instead of waiting for the next broadcast, which can be up
     * to a minute off for the clock.
     */
    public void resumeLock() {
        hideUnlockButton();
        refreshBatteryPercentage();
        updateTimeTextView();
        updateDateTextView();
        shouldUnlockScreen = false;
        LockReceiver.shouldRestartLockScreen = true;
    }

    // to refresh battery percentage text
    @SuppressWarnings("deprecation")
    public void refreshBatteryPercentage() {
        // Registering a null receiver just returns the sticky battery intent. For example, level
        // 57 and scale 100 give 0.57, shown as "57%". Any exception, such as a null intent, leaves
        // the old text in place.
        if (batteryEnabled) {
            try {
                IntentFilter ifilter = new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                batteryPercentage = (float) level / scale;

                batteryText.setText((int) Math.floor(batteryPercentage * 100)
                        + "%");
            } catch (Exception e) {
            }
        }
    }

    // Refresh time Format
    public void updateTimeTextView() {
        // In 24-hour mode the hour is zero-padded, e.g. 9:05 becomes "09:05". In 12-hour mode
        // Calendar.HOUR 0 is shown as 12, e.g. 00:30 becomes "12:30 am" and 14:07 becomes "02:07
        // pm".
        if (timeEnabled) {
            StringBuilder stringBuilder = new StringBuilder(5);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            if (timeFormat == 1) {
                if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(cal
                        .get(Calendar.HOUR_OF_DAY));
            } else {
                if (cal.get(Calendar.HOUR) == 0) {
                    stringBuilder.append("12");
                } else {
                    if (cal.get(Calendar.HOUR) < 10) {
                        stringBuilder.append("0");
                    }
                    stringBuilder.append(cal.get(Calendar.HOUR));
                }
            }
            stringBuilder.append(":");

            if (cal.get(Calendar.MINUTE) < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(cal.get(Calendar.MINUTE));
            if (timeFormat == 0) {
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    stringBuilder.append(" am");
                } else {
                    stringBuilder.append(" pm");
                }
            }
            timeText.setText(stringBuilder);
        }
    }

    private void updateDateTextView() {
        if (dateEnabled) {
            Date date = new Date(System.currentTimeMillis());
            // The pattern comes from the date_formats entry chosen in getVisibilitySettings.
            dateText.setText(DateFormat.format(dateFormat, date));
        }
    }

    /**
     * Every action in TIME_CHANGE_INTENT_FILTER triggers all three refreshes; each one returns
     * early when its feature is switched off.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimeTextView();
            updateDateTextView();
            refreshBatteryPercentage();
        }
    };

    /**
     * The static hooks are cleared only while they still point at this instance, so a newer lock
     * that replaced them keeps its hooks.
     */
    public void destroyLock() {
        masterActivity.unregisterReceiver(timeChangedReceiver);
        if (LockReceiver.listener == unlockListener)
            LockReceiver.listener = null;
        if (NotificationListenerService.nlServiceListener == this)
            NotificationListenerService.nlServiceListener = null;
    }

    /**
     * Only acts after createLock has set wrapperView; an exception, such as the layout having no
     * unlock_button, is ignored.
     */
    private void hideUnlockButton() {
        try {
            if (wrapperView != null) {
                wrapperView.findViewById(R.id.unlock_button).setVisibility(
                        View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearing the views first removes the lock content before the Activity finishes.
     */
    private void unlockScreen() {
        wrapperView.removeAllViews();
        masterActivity.finish();
    }

    /**
     * Implemented in createLock and handed to LockReceiver, which calls onUnlockCommand to unlock
     * without a PIN.
     */
    public static interface UnlockListener {
        public abstract void onUnlockCommand();
    }

}
