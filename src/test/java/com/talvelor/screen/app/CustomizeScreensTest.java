/*
 * Drives each customise screen under Robolectric. open builds and resumes an activity, and click
 * performs a click and drains the main looper; the tests then read the package-named preferences
 * file and what a fresh LockActivity or another preview screen shows. Preference reads pass a
 * default opposite to the expected value, so a key that was never written fails the check. setUp
 * clears AdController's static instance so no test inherits one from an earlier test.
 */
package com.talvelor.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.activity_customize.BackgroundPickerActivity;
import com.talvelor.screen.app.activity_customize.BatteryOptionActivity;
import com.talvelor.screen.app.activity_customize.DateFormatActivity;
import com.talvelor.screen.app.activity_customize.LockScreenCustomizeActivity;
import com.talvelor.screen.app.activity_customize.NotificationOptionActivity;
import com.talvelor.screen.app.activity_customize.TimeFormatPickerActivity;
import com.talvelor.screen.app.customComponents.DateFormatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.TimeZone;

/**
 * The customise menu and its five screens. Each screen saves only on Done, and what
 * it saves is what the lock screen and the other previews show.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeScreensTest {
    /**
     * Two-digit hour from 01 to 12, minutes, a space, then am or pm: 07:05 pm matches, while 7:05
     * pm and 13:00 pm do not.
     */
    private static final String TWELVE_HOUR = "(0[1-9]|1[0-2]):[0-5][0-9] (am|pm)";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        AdController.instance = null;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and bound before the test touches them.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dialog or a rebind, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View lock() {
        // Each call builds a new LockActivity, so it shows the preferences as saved at that
        // moment.
        return open(LockActivity.class).lockScreen.wrapperView;
    }

    private static int backgroundOf(View view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
        // compare with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void menuRowsOpenTheirScreensAndDoneAndBackClose() {
        LockScreenCustomizeActivity menu = open(LockScreenCustomizeActivity.class);
        int[] rows = {R.id.set_bg_btn, R.id.set_time_btn, R.id.set_date_btn, R.id.set_notification_btn, R.id.set_battery_btn};
        Class<?>[] screens = {BackgroundPickerActivity.class, TimeFormatPickerActivity.class, DateFormatActivity.class,
                NotificationOptionActivity.class, BatteryOptionActivity.class};
        // rows and screens are parallel: row i must start screen i, and each
        // getNextStartedActivity call takes the next started intent.
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        click(menu, R.id.customize_done_btn);
        assertTrue(menu.isFinishing());
        menu = open(LockScreenCustomizeActivity.class);
        click(menu, R.id.header_back_btn);
        assertTrue(menu.isFinishing());
    }

    private static boolean marked(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so these
        // helpers work only on rows on screen.
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return item.findViewById(R.id.bg_item_selected).getVisibility() == View.VISIBLE;
    }

    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundTapMarksItAndDoneSavesItForTheLockAndEveryPreview() {
        BackgroundPickerActivity picker = open(BackgroundPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.bg_recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        ImageView third = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bg_item_image);
        // Position 2 loading lock_bg_2 matches the adapter's position-to-name rule.
        assertEquals(R.drawable.lock_bg_2, shadowOf(third.getDrawable()).getCreatedFromResId());
        // With nothing saved, the mark starts on position 0.
        assertTrue(marked(grid, 0));
        tap(grid, 3);
        assertTrue(marked(grid, 3));
        assertFalse(marked(grid, 0));
        // A tap only moves the mark; the key appears only after Done.
        assertFalse(prefs.contains(app.getString(R.string.BG_SELECTED_PREF_KEY)));
        click(picker, R.id.bg_done_btn);
        assertEquals(3, prefs.getInt(app.getString(R.string.BG_SELECTED_PREF_KEY), 0));
        assertTrue(picker.isFinishing());

        picker = open(BackgroundPickerActivity.class);
        grid = picker.findViewById(R.id.bg_recycler_view);
        // A reopened picker marks the saved position.
        assertTrue(marked(grid, 3));
        tap(grid, 2);
        click(picker, R.id.header_back_btn);
        assertEquals("Back keeps the old background", 3, prefs.getInt(app.getString(R.string.BG_SELECTED_PREF_KEY), 0));

        // The saved background reaches the lock's blur background view and the preview background
        // of each of the other four screens.
        assertEquals(R.drawable.lock_bg_3, backgroundOf(lock().findViewById(R.id.background_for_blur)));
        for (Class<? extends Activity> preview : java.util.Arrays.asList(TimeFormatPickerActivity.class,
                DateFormatActivity.class, NotificationOptionActivity.class, BatteryOptionActivity.class))
            assertEquals(preview.getName(), R.drawable.lock_bg_3, backgroundOf(open(preview).findViewById(R.id.preview_background)));
    }

    @Test
    public void timeFormatButtonsDriveThePreviewAndDoneSavesIt() {
        TimeFormatPickerActivity picker = open(TimeFormatPickerActivity.class);
        // Before any choice the preview shows 24-hour HH:mm, such as 09:05 or 23:59, and the 24h
        // button carries btn_sel.
        assertTrue(text(picker.getWindow().getDecorView(), R.id.preview_time_text).matches("([01][0-9]|2[0-3]):[0-5][0-9]"));
        assertEquals(R.drawable.btn_sel, backgroundOf(picker.findViewById(R.id.time_24h_btn)));
        click(picker, R.id.time_am_pm_btn);
        assertTrue(text(picker.getWindow().getDecorView(), R.id.preview_time_text).matches(TWELVE_HOUR));
        assertEquals(R.drawable.btn_sel, backgroundOf(picker.findViewById(R.id.time_am_pm_btn)));
        assertEquals(R.drawable.btn_normal_click, backgroundOf(picker.findViewById(R.id.time_24h_btn)));
        assertFalse(prefs.contains(app.getString(R.string.TIME_FORMAT_PREF_KEY)));
        click(picker, R.id.set_time_done);
        // Choosing am/pm stores 0.
        assertEquals(0, prefs.getInt(app.getString(R.string.TIME_FORMAT_PREF_KEY), 1));
        assertTrue(picker.isFinishing());

        picker = open(TimeFormatPickerActivity.class);
        click(picker, R.id.time_24h_btn);
        click(picker, R.id.header_back_btn);
        assertEquals("Back discards the change", 0, prefs.getInt(app.getString(R.string.TIME_FORMAT_PREF_KEY), 1));

        // The lock's clock and the battery screen's preview both follow the saved 12-hour choice.
        assertTrue(text(lock(), R.id.time_text).matches(TWELVE_HOUR));
        assertTrue(text(open(BatteryOptionActivity.class).getWindow().getDecorView(), R.id.preview_time_text).matches(TWELVE_HOUR));
    }

    @Test
    public void twelveHourPreviewShowsTwelveAtNoon() {
        TimeZone zone = TimeZone.getDefault();
        // Picks a fixed GMT offset that puts local time near 12:30, so a 12-hour clock must read
        // 12:xx. utcMinute is minutes since UTC midnight, and offset is the minutes to add,
        // wrapped into 0..1439 and then moved into -720..720. Example: at 20:00 UTC utcMinute is
        // 1200, (750 - 1200) wraps to 990, which becomes -450, giving GMT-07:30 and a local 12:30.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        long offset = ((12 * 60 + 30 - utcMinute) % 1440 + 1440) % 1440;
        if (offset > 720)
            offset -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            TimeFormatPickerActivity picker = open(TimeFormatPickerActivity.class);
            click(picker, R.id.time_am_pm_btn);
            // The expected text is 12, a colon, two minute digits and the pm string, with nothing
            // between them.
            assertTrue(text(picker.getWindow().getDecorView(), R.id.preview_time_text).matches("12:[0-5][0-9]" + app.getString(R.string.pm)));
        } finally {
            // Restoring the zone in finally keeps later tests on the original default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dateToggleAndDialogSetTheDateLine() {
        String[] formats = app.getResources().getStringArray(R.array.date_formats);
        DateFormatActivity screen = open(DateFormatActivity.class);
        View preview = screen.findViewById(R.id.preview_date_text);
        // With nothing saved, the preview uses the first pattern.
        assertEquals(DateFormat.format(formats[0], new Date()).toString(), text(screen.getWindow().getDecorView(), R.id.preview_date_text));
        click(screen, R.id.enable_date_btn);
        // The toggle hides the line with INVISIBLE and unchecks the box; a second click shows it
        // again.
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertFalse(((CheckBox) screen.findViewById(R.id.enable_date_checkbox)).isChecked());
        click(screen, R.id.enable_date_btn);
        assertEquals(View.VISIBLE, preview.getVisibility());

        click(screen, R.id.date_format_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DateFormatDialog);
        // The content frame's first child is the LinearLayout that DateFormatDialog passes to
        // setContentView, with one TextView per pattern.
        ViewGroup list = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(formats.length, list.getChildCount());
        for (int i = 0; i < formats.length; i++)
            assertEquals(DateFormat.format(formats[i], new Date()).toString(), ((TextView) list.getChildAt(i)).getText().toString());
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The dialog saves on the tap itself rather than waiting for Done, and both the open
        // preview and a new lock screen show the chosen pattern.
        assertEquals("saved at once", 2, prefs.getInt(app.getString(R.string.DATE_FORMAT_PREF_KEY), 0));
        String chosen = DateFormat.format(formats[2], new Date()).toString();
        assertEquals(chosen, text(screen.getWindow().getDecorView(), R.id.preview_date_text));
        assertEquals(chosen, text(lock(), R.id.date_text));

        // Turning the date off and pressing Done stores false, which hides the lock's date and the
        // battery screen's preview date.
        click(screen, R.id.enable_date_btn);
        click(screen, R.id.set_date_done);
        assertFalse(prefs.getBoolean(app.getString(R.string.DATE_ON_PREF_KEY), true));
        assertTrue(screen.isFinishing());
        assertEquals(View.INVISIBLE, lock().findViewById(R.id.date_text).getVisibility());
        assertEquals(View.INVISIBLE, open(BatteryOptionActivity.class).findViewById(R.id.preview_date_text).getVisibility());
    }

    @Test
    public void missedCallToggleExplainsOpensListenerSettingsAndFlipsOnReturn() {
        NotificationOptionActivity screen = open(NotificationOptionActivity.class);
        click(screen, R.id.set_notification_done);
        assertFalse(prefs.getBoolean(app.getString(R.string.MISSED_CALL_ON_PREF_KEY), true));
        assertFalse("Done without a toggle keeps the SMS icon off too", prefs.getBoolean(app.getString(R.string.SMS_ON_PREF_KEY), true));

        screen = open(NotificationOptionActivity.class);
        CheckBox toggle = screen.findViewById(R.id.enable_missed_call_checkbox);
        click(screen, R.id.enable_missed_call_btn);
        // The first toggle click shows an explanation instead of flipping. Its positive button
        // starts the notification-listener settings screen for a result, and the box stays
        // unchecked until that result arrives.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_notif_have_to), shadowOf(explanation).getMessage());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertFalse(toggle.isChecked());
        // Delivering RESULT_OK for that request is what checks the box.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue("on return the toggle ends on the side asked for", toggle.isChecked());
        click(screen, R.id.set_notification_done);
        // One Done saves both keys as true, and the battery preview shows both icons.
        assertTrue(prefs.getBoolean(app.getString(R.string.MISSED_CALL_ON_PREF_KEY), false));
        assertTrue(prefs.getBoolean(app.getString(R.string.SMS_ON_PREF_KEY), false));
        BatteryOptionActivity preview = open(BatteryOptionActivity.class);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgMissedCall).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgMissedSms).getVisibility());

        screen = open(NotificationOptionActivity.class);
        // Opened again, the screen starts checked from the saved value. A click now unchecks it
        // directly and no new dialog appears, since the latest alert is still the first one.
        click(screen, R.id.enable_missed_call_btn);
        assertFalse("once granted the toggle flips at once", ((CheckBox) screen.findViewById(R.id.enable_missed_call_checkbox)).isChecked());
        assertEquals(explanation, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void batteryToggleHidesThePreviewAndDoneSavesIt() {
        BatteryOptionActivity screen = open(BatteryOptionActivity.class);
        View holder = screen.findViewById(R.id.preview_battery_holder);
        // The battery block starts visible, and the toggle hides it with INVISIBLE.
        assertEquals(View.VISIBLE, holder.getVisibility());
        click(screen, R.id.enable_battery_btn);
        assertEquals(View.INVISIBLE, holder.getVisibility());
        click(screen, R.id.header_back_btn);
        assertTrue(screen.isFinishing());
        assertFalse("Back discards the change", prefs.contains(app.getString(R.string.BATTERY_ON_PREF_KEY)));

        screen = open(BatteryOptionActivity.class);
        click(screen, R.id.enable_battery_btn);
        click(screen, R.id.set_battery_done);
        // After the toggle and Done, false is stored, and both the lock's battery holder and the
        // time screen's preview are hidden.
        assertFalse(prefs.getBoolean(app.getString(R.string.BATTERY_ON_PREF_KEY), true));
        assertEquals(View.INVISIBLE, lock().findViewById(R.id.battery_status_holder).getVisibility());
        assertEquals(View.INVISIBLE, open(TimeFormatPickerActivity.class).findViewById(R.id.preview_battery_holder).getVisibility());
    }
}
