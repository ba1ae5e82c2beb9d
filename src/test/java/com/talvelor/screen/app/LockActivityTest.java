/*
 * Robolectric tests that build LockActivity and check the view held in its lockScreen.wrapperView.
 * Each test first writes settings into the package-named SharedPreferences through put. Then
 * showLock builds the activity and drains the main looper, so the lock view is set up before any
 * assertion runs. showLock reassigns both activity and lock on every call, so a test that calls it
 * twice checks only the newest screen. PIN tests move the pager to page 0, click digit buttons
 * looked up by name, and count the dots by the drawable each was created from.
 */
package com.talvelor.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Date;

/**
 * The lock screen shows the saved settings, opens on the swipe page, and the PIN pad on
 * page 0 unlocks with the saved PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    /**
     * Robolectric's application context; both the preferences and the string resource keys are
     * read through it.
     */
    private Context app;
    /**
     * The same preferences file the lock reads, named after the package; Robolectric resets it
     * between tests, so each test starts with no saved settings.
     */
    private SharedPreferences prefs;
    /**
     * Set by showLock and replaced each time it runs.
     */
    private LockActivity activity;
    /**
     * The lock's root view; its layout params are WindowManager.LayoutParams, so the tests can
     * read its window flags.
     */
    private View lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Writes one setting under its string resource key. Booleans and Integers get their typed
     * setters, and any other value is cast to String, so passing another type throws
     * ClassCastException. commit writes synchronously, so a showLock right after it sees the
     * value.
     */
    private void put(int key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean)
            editor.putBoolean(app.getString(key), (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(app.getString(key), (Integer) value);
        else
            editor.putString(app.getString(key), (String) value);
        editor.commit();
    }

    private void showLock() {
        // setup runs create, start and resume; idling afterwards runs tasks the activity posted to
        // the main looper, so the views are filled in before the wrapper is read.
        activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        lock = activity.lockScreen.wrapperView;
    }

    private ViewPager pager() {
        return lock.findViewById(R.id.swipe_pager);
    }

    /**
     * Page 0 holds the PIN pad; the looper is drained so any work posted by the page change runs
     * before buttons are clicked.
     */
    private void openPinPad() {
        pager().setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each digit maps to a button looked up by resource name, e.g. '4' finds the id pin_btn_4, so
     * every digit button must keep that naming.
     */
    private void type(String digits) {
        for (char digit : digits.toCharArray())
            lock.findViewById(app.getResources().getIdentifier("pin_btn_" + digit, "id", app.getPackageName())).performClick();
    }

    /**
     * Asks Robolectric which resource each of the four dot drawables was built from and counts
     * those made from pin_full, giving a value from 0 to 4.
     */
    private int filledDots() {
        int filled = 0;
        for (int id : new int[]{R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4}) {
            ImageView dot = lock.findViewById(id);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.pin_full)
                filled++;
        }
        return filled;
    }

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPinUnlocksFromThePinPadWithTheBackgroundBlurred() throws InterruptedException {
        put(R.string.PIN_PREF_KEY, "4721");
        showLock();
        // The wrapper must be added to the window manager, not just inflated.
        assertTrue(lock.isAttachedToWindow());
        int flags = ((WindowManager.LayoutParams) lock.getLayoutParams()).flags;
        // The real flags are masked with the six wanted ones, so extra flags are allowed but each
        // wanted bit must be set; if FLAG_NOT_FOCUSABLE were missing, that bit would be clear and
        // the masked value would differ.
        int wanted = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        assertEquals("every window flag is kept", wanted, flags & wanted);
        // The screen opens on page 1, the swipe page, not on the PIN pad.
        assertEquals(1, pager().getCurrentItem());

        openPinPad();
        ViewGroup background = lock.findViewById(R.id.background_for_blur);
        // The blurred copy is not there after a single drain, so the loop sleeps 10 ms and drains
        // again for up to 200 rounds, about two seconds, and stops as soon as a child appears.
        for (int i = 0; i < 200 && background.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the blurred copy is laid over the background", 1, background.getChildCount());

        // Four correct digits finish the activity without any separate submit step.
        type("4721");
        assertTrue(activity.isFinishing());
    }

    /** Refuses the lock's window as a device does without the overlay permission. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only RelativeLayout views are refused, which the lock's wrapper must be for this
            // shadow to reach it; every other view goes through the normal shadow.
            if (view instanceof RelativeLayout)
                throw new WindowManager.BadTokenException("permission denied for window type 2038");
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void lockWhoseWindowIsRefusedFinishes() {
        showLock();
        assertFalse(lock.isAttachedToWindow());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoSavedPinZerosUnlock() {
        // No PIN is written, so this test fixes the default PIN the lock uses when none is saved.
        showLock();
        openPinPad();
        type("0000");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongFourthDigitClearsTheDotsAndWiggles() {
        put(R.string.PIN_PREF_KEY, "4721");
        showLock();
        openPinPad();
        type("472");
        // Three correct digits fill three dots without unlocking.
        assertEquals(3, filledDots());
        // The fourth digit makes 4722, which is rejected: the dots reset to 0 and pins_holder is
        // given an animation.
        type("2");
        assertFalse(activity.isFinishing());
        assertEquals(0, filledDots());
        assertNotNull(lock.findViewById(R.id.pins_holder).getAnimation());
        // A full correct PIN after the rejection unlocks, which shows that the digit buffer was
        // emptied and not only the dots.
        type("4721");
        assertTrue("the entry starts again after a wrong PIN", activity.isFinishing());
    }

    @Test
    public void backspaceRemovesADigitAndCancelReturnsToTheSwipePage() {
        put(R.string.PIN_PREF_KEY, "4721");
        showLock();
        openPinPad();
        View backspace = lock.findViewById(R.id.pin_btn_backspace);
        View cancel = lock.findViewById(R.id.pin_btn_cancel);
        // With no digits entered, cancel is shown; once a digit is in, backspace takes its place.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        type("48");
        assertEquals(View.VISIBLE, backspace.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        // Backspace turns 48 into 4, so typing 721 next completes 4721.
        backspace.performClick();
        assertEquals(1, filledDots());
        type("721");
        assertTrue(activity.isFinishing());

        // A second lock is built and lock is rebound, so the lookups below hit the new screen.
        showLock();
        openPinPad();
        type("4");
        lock.findViewById(R.id.pin_btn_backspace).performClick();
        assertEquals(0, filledDots());
        // Deleting the only digit swaps the two buttons back.
        assertEquals(View.GONE, lock.findViewById(R.id.pin_btn_backspace).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pin_btn_cancel).getVisibility());
        lock.findViewById(R.id.pin_btn_cancel).performClick();
        // Cancel moves the pager; draining the looper lets the page change settle before the pager
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager().getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /** The text, or the same format a moment later, in case a minute turns meanwhile. */
    private void assertTimeText(String pattern, String suffixAm, String suffixPm, Date before) {
        String shown = text(R.id.time_text);
        Date after = new Date();
        // Both expectations follow one rule: hours below 12 take the am suffix. For example, 13:05
        // with hh:mm and " pm" gives "01:05 pm", and with HH:mm and empty suffixes it gives
        // "13:05". before is taken ahead of showLock and after right after the text is read, so
        // one of them falls in the minute shown.
        String expectedBefore = DateFormat.format(pattern, before) + (before.getHours() < 12 ? suffixAm : suffixPm);
        String expectedAfter = DateFormat.format(pattern, after) + (after.getHours() < 12 ? suffixAm : suffixPm);
        assertTrue(shown, shown.equals(expectedBefore) || shown.equals(expectedAfter));
    }

    @Test
    public void timeShowsInTheSavedFormat() {
        // Value 1 selects the 24-hour form with no suffix; the 0 written below selects the 12-hour
        // form with a lowercase am or pm suffix.
        put(R.string.TIME_FORMAT_PREF_KEY, 1);
        Date before = new Date();
        showLock();
        assertTimeText("HH:mm", "", "", before);

        put(R.string.TIME_FORMAT_PREF_KEY, 0);
        before = new Date();
        showLock();
        assertTimeText("hh:mm", " am", " pm", before);
    }

    @Test
    public void savedSettingsPickBackgroundDatePatternAndBattery() {
        // Background index 3 must load lock_bg_3, and date format 4 must render as yyyy-MM-dd.
        put(R.string.BG_SELECTED_PREF_KEY, 3);
        put(R.string.DATE_FORMAT_PREF_KEY, 4);
        // A sticky broadcast stays stored, so the lock gets level 57 of scale 100 when it
        // registers and shows 57%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        showLock();
        assertEquals(R.drawable.lock_bg_3, shadowOf(lock.findViewById(R.id.background_for_blur).getBackground()).getCreatedFromResId());
        assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), text(R.id.date_text));
        assertEquals("57%", text(R.id.battery_text));

        // A new broadcast sent while the lock is showing must reach its receiver; idling delivers
        // it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 81).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the battery broadcast refreshes the header", "81%", text(R.id.battery_text));
    }

    @Test
    public void headerViewsAreHiddenPerTheSettings() {
        put(R.string.DATE_ON_PREF_KEY, false);
        put(R.string.BATTERY_ON_PREF_KEY, false);
        showLock();
        // Hidden header items use INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.date_text).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.battery_status_holder).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.time_text).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_header_holder).getVisibility());

        // Values written by put last for the whole test, so this second lock has date, battery and
        // time all off, and the whole header holder is hidden.
        put(R.string.TIME_ON_PREF_KEY, false);
        showLock();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.lock_header_holder).getVisibility());
    }
}
