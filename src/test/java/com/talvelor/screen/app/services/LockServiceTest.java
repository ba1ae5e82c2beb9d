/*
 * Robolectric tests for LockService and LockReceiver. Each test stores the lock-on preference,
 * starts the service with its start action, then broadcasts screen-off, phone-state, boot or
 * preview intents. It then checks which activity or service the application was asked to start.
 * Broadcasts only take effect once the main looper is idled, so every send is followed by an idle.
 * lockStarted consumes one queued activity start per call, so calling it twice in a row shows that
 * exactly one lock was launched.
 */
package com.talvelor.screen.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talvelor.screen.app.LockActivity;
import com.talvelor.screen.app.R;
import com.talvelor.screen.app.receivers.LockReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * LockService registers the LockReceiver that turns screen-off, calls and
 * the preview action into the lock screen; the manifest's LockReceiver handles boot.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // A fresh application per test; the static receiver listener is cleared so no listener
        // from an earlier test reacts to this test's broadcasts.
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        LockReceiver.listener = null;
    }

    /**
     * Writes to the preferences file named after the package; commit is synchronous, so the value
     * is stored before the service or receiver reads it.
     */
    private void setLockOn(boolean on) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.lock_on_key), on).commit();
    }

    /**
     * Create, then the first start command with startId 1; later commands in a test pass 2 and 3
     * so each counts as a new start.
     */
    private ServiceController<LockService> startService() {
        Intent start = new Intent(app, LockService.class).setAction("ACTION_START_FOREGROUND_SERVICE");
        return Robolectric.buildService(LockService.class, start).create().startCommand(0, 1);
    }

    /**
     * Receivers run on the main looper, so idling it makes their work, such as starting
     * activities, visible before the caller asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /**
     * getNextStartedActivity removes the intent it returns and gives null when the queue is empty,
     * which makes this false.
     */
    private boolean lockStarted() {
        Intent started = shadowApp.getNextStartedActivity();
        return started != null && LockActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void startedServiceLocksOnScreenOffUntilItIsStopped() {
        ServiceController<LockService> service = startService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The foreground notification must carry the ongoing flag, so the user cannot swipe it
        // away while the service runs.
        assertTrue((shadowOf(service.get()).getLastForegroundNotification().flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        service.startCommand(0, 2);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockStarted());
        assertFalse("a second start registers no second receiver", lockStarted());

        // The stop action, sent as start 3, must leave foreground, stop the service and drop its
        // receiver, so the later screen-off launches nothing.
        service.withIntent(new Intent(app, LockService.class).setAction("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(lockStarted());
    }

    @Test
    public void ringingUnlocksAndIdleAfterRingingLocksAgain() {
        setLockOn(true);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lockIntent = shadowApp.getNextStartedActivity();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();

        // Ringing finishes the open lock, offhook holds back the next screen-off, and idle after
        // that ringing relaunches the lock at once.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(lock.isFinishing());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse("screen-off during a call waits", lockStarted());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(lockStarted());
    }

    @Test
    public void outgoingCallDelaysScreenOffLockUntilIdle() {
        setLockOn(true);
        ServiceController<LockService> service = startService();
        // The call begins under the first service; after a stop and restart, the receiver must
        // still treat the call as active.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        service.withIntent(new Intent(app, LockService.class).setAction("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse("a new receiver still knows of the call", lockStarted());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse("no ringing, so idle alone does not lock", lockStarted());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockStarted());
    }

    @Test
    public void lockThatIsOffIgnoresCalls() {
        setLockOn(false);
        startService();
        // Built without an intent, so only the phone-state handling can finish it, and with the
        // lock off it must not.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(lock.isFinishing());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(lockStarted());
    }

    @Test
    public void bootStartsServiceAndLockWhenTheLockIsOn() {
        setLockOn(true);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowApp.getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_START_FOREGROUND_SERVICE", service.getAction());
        assertTrue(lockStarted());
    }

    @Test
    public void bootStartsTheServiceInTheForegroundWhereBackgroundStartsAreRefused() {
        setLockOn(true);
        // This context refuses startService the way a background start is refused. The service
        // start is still recorded on the application, so the receiver must reach it another way.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        };
        new LockReceiver().onReceive(refusing, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("ACTION_START_FOREGROUND_SERVICE", shadowApp.getNextStartedService().getAction());
        assertTrue(lockStarted());
    }

    @Test
    public void bootStopsServiceWhenTheLockIsOff() {
        setLockOn(false);
        // With the lock off, boot sends the stop action and opens no lock.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("ACTION_STOP_FOREGROUND_SERVICE", shadowApp.getNextStartedService().getAction());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void previewActionOpensTheLock() {
        startService();
        // The preview action counts only when prefixed with this app's package name; another
        // package's prefix is ignored.
        send(new Intent("com.example.other" + LockReceiver.ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX));
        assertFalse(lockStarted());
        send(new Intent(app.getPackageName() + LockReceiver.ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX));
        assertTrue(lockStarted());
    }
}
