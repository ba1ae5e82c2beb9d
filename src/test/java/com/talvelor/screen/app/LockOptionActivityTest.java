/*
 * Robolectric tests that drive LockOptionActivity through its enable button, its password row, the
 * PasswordDialog and the permission dialogs. Each test then checks the lock_on preference, the
 * checkbox and the LockService action that was sent. Turning the lock on needs the phone-state
 * permission, then the overlay permission, then a PIN the first time. Each test sets which of
 * these are missing and follows the flow from that point. open drops the services the activity
 * started during setup, and nextServiceAction pops one started service at a time, so the service
 * checks see only what the test's clicks caused, in order.
 */
package com.talvelor.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.customComponents.PasswordDialog;
import com.talvelor.screen.app.services.LockService;
import com.talvelor.screen.app.services.OverlayPermissionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Turning the lock on and off with its permissions and PIN, and setting the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class LockOptionActivityTest {
    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences prefs;
    /**
     * Kept so tests can move the activity through pause, stop, restart and resume.
     */
    private ActivityController<LockOptionActivity> controller;
    private LockOptionActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // These static fields outlive any single activity, so they are set back to known values
        // before every test.
        AdController.instance = null;
        LockOptionActivity.RESUME_FROM_SERVICE = false;
        OverlayPermissionService.isPermissionEnabled = false;
    }

    private void open() {
        controller = Robolectric.buildActivity(LockOptionActivity.class).setup();
        activity = controller.get();
        // Drops services started during setup, so nextServiceAction sees only those caused by the
        // test's own clicks.
        shadowApp.clearStartedServices();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the dialogs and other work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean lockOn() {
        // A missing key counts as off.
        return prefs.getBoolean(app.getString(R.string.lock_on_key), false);
    }

    private CheckBox checkBox() {
        return activity.findViewById(R.id.enable_lockscreen_checkbox);
    }

    private String nextServiceAction() {
        // getNextStartedService removes the intent it returns, so two calls read two starts in
        // order; the intent must target LockService, and its action tells a start from a stop.
        Intent service = shadowApp.getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        return service.getAction();
    }

    private PasswordDialog passwordDialog() {
        // Only the most recent dialog is checked, so any other dialog shown after it would make
        // this fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog);
        assertTrue(dialog.isShowing());
        return (PasswordDialog) dialog;
    }

    private void enterPin(PasswordDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.password_edit)).setText(pin);
        dialog.findViewById(R.id.password_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantPhoneAndOverlay() {
        // These are the two permissions the enable path checks before it asks for a PIN.
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void firstEnableAsksForAPinThenTurnsTheLockOnAndOff() {
        grantPhoneAndOverlay();
        open();
        // With both permissions granted and no saved PIN, the first click goes straight to the PIN
        // dialog.
        click(R.id.enable_lockscreen_btn);
        enterPin(passwordDialog(), "4721");
        assertTrue(checkBox().isChecked());
        assertTrue(lockOn());
        assertEquals("4721", prefs.getString(app.getString(R.string.PIN_PREF_KEY), null));
        // Turning the lock on starts LockService with the foreground start action.
        assertEquals("ACTION_START_FOREGROUND_SERVICE", nextServiceAction());

        // With a PIN now saved, the second click turns the lock off without asking again.
        click(R.id.enable_lockscreen_btn);
        assertFalse(checkBox().isChecked());
        assertFalse(lockOn());
        assertEquals("ACTION_STOP_FOREGROUND_SERVICE", nextServiceAction());
        assertFalse("no second PIN dialog once a PIN exists", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheFirstPinKeepsTheLockOff() {
        grantPhoneAndOverlay();
        open();
        click(R.id.enable_lockscreen_btn);
        // Cancel leaves the static OK flag false, and nothing is saved or started.
        passwordDialog().findViewById(R.id.password_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PasswordDialog.OK_CLICKED);
        assertFalse(checkBox().isChecked());
        assertFalse(lockOn());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void withoutPhonePermissionItExplainsRequestsAndUnticksOnDenial() {
        ShadowSettings.setCanDrawOverlays(true);
        // The saved on state is reset when the screen opens, because the phone permission is
        // missing.
        prefs.edit().putBoolean(app.getString(R.string.lock_on_key), true).commit();
        open();
        assertFalse("without the permission the lock is forced off", lockOn());
        click(R.id.enable_lockscreen_btn);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_have_to), shadowOf(explanation).getMessage());
        // The system request is held back until the user accepts the explanation.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        press(explanation, DialogInterface.BUTTON_POSITIVE);
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, requested[0]);

        // The box is ticked by hand so that the denial handler's unticking can be seen.
        checkBox().setChecked(true);
        // Rationale true means the system can still ask again, so the handler only unticks the box
        // and turns the lock off.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(requested[0], true);
        activity.onRequestPermissionsResult(0, requested, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(checkBox().isChecked());
        assertFalse(lockOn());
        assertSame("the system may still ask, so no settings dialog", explanation, ShadowAlertDialog.getLatestAlertDialog());

        // Rationale false after a denial means the system will not ask again, so the handler shows
        // a dialog whose negative button leads to the app's details page, addressed by a package:
        // URI.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(requested[0], false);
        activity.onRequestPermissionsResult(0, requested, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_have_to), shadowOf(settings).getTitle());
        press(settings, DialogInterface.BUTTON_NEGATIVE);
        Intent details = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void grantedPhonePermissionGoesOnToThePinDialog() {
        ShadowSettings.setCanDrawOverlays(true);
        open();
        click(R.id.enable_lockscreen_btn);
        // The positive button starts the request; granting in the shadow and reporting GRANTED
        // moves on to the PIN step without another click.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        enterPin(passwordDialog(), "1234");
        assertTrue(lockOn());
    }

    @Test
    public void missingOverlayPermissionOpensItsSettingsAndTheServiceBringsTheScreenBack() throws InterruptedException {
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);
        open();
        // Phone permission is granted but overlay is not, so the click starts
        // OverlayPermissionService and opens the overlay settings for this package.
        click(R.id.enable_lockscreen_btn);
        Intent overlayService = shadowApp.getNextStartedService();
        assertEquals(OverlayPermissionService.class.getName(), overlayService.getComponent().getClassName());
        Intent overlaySettings = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        assertEquals("package:" + app.getPackageName(), overlaySettings.getDataString());
        // Pausing and stopping mirrors the user leaving for the settings screen.
        controller.pause().stop();

        ShadowSettings.setCanDrawOverlays(true);
        // The service is run with the same intent the activity sent, after the permission has been
        // granted.
        Robolectric.buildService(OverlayPermissionService.class, overlayService).create().startCommand(0, 1);
        Intent back = null;
        // The service does not bring the screen back at once, so the loop polls up to 500 times
        // with 10 ms sleeps, about five seconds, for the next started activity.
        for (int i = 0; i < 500 && back == null; i++) {
            Thread.sleep(10);
            back = shadowApp.getNextStartedActivity();
        }
        assertNotNull(back);
        assertEquals(LockOptionActivity.class.getName(), back.getComponent().getClassName());

        // Returning to the foreground continues the enable flow with the PIN dialog.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        enterPin(passwordDialog(), "2580");
        assertTrue(checkBox().isChecked());
        assertTrue(lockOn());
    }

    @Test
    public void passwordRowNeedsTheLockOnAndTakesOnlyFourDigits() {
        grantPhoneAndOverlay();
        open();
        // With the lock off, the row only shows a toast and opens no dialog.
        click(R.id.set_password_btn);
        assertEquals("Enable lock screen first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A saved PIN and an on lock are written before a second open, which reads them into the
        // checkbox.
        prefs.edit().putString(app.getString(R.string.PIN_PREF_KEY), "4721")
                .putBoolean(app.getString(R.string.lock_on_key), true).commit();
        open();
        assertTrue(checkBox().isChecked());
        click(R.id.set_password_btn);
        PasswordDialog dialog = passwordDialog();
        // Empty, too short and non-digit input are each rejected with the same toast; the same
        // dialog stays open and the saved PIN is left unchanged.
        for (String wrong : new String[]{"", "12", "12a4"}) {
            enterPin(dialog, wrong);
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.pin_must_be_4_digits), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("4721", prefs.getString(app.getString(R.string.PIN_PREF_KEY), null));

        // A valid four-digit PIN closes the dialog and is stored both in the static
        // CURRENT_PASSWORD and in preferences, and the lock stays on.
        enterPin(dialog, "9090");
        assertFalse(dialog.isShowing());
        assertEquals("9090", LockOptionActivity.CURRENT_PASSWORD);
        assertEquals("9090", prefs.getString(app.getString(R.string.PIN_PREF_KEY), null));
        assertTrue(lockOn());
    }
}
