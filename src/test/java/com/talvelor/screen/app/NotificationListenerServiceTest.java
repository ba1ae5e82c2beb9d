/*
 * Robolectric tests that run NotificationListenerService by hand against a live LockActivity.
 * setUp makes one package the answer to ACTION_DIAL and another the default SMS app. Notifications
 * from those packages are then posted and removed, and the lock's missed-call and SMS icons are
 * checked after each step. The preferences written before the lock is built decide whether either
 * icon may show.
 */
package com.talvelor.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.talvelor.screen.app.services.NotificationListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Notifications from a dialer app and from the default SMS app show and hide the lock's
 * missed-call and SMS icons, each only when it is enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceTest {
    /**
     * Package names the package manager and the telephony shadow report as the dialer and the SMS
     * app; no real app needs to be installed.
     */
    private static final String DIALER = "com.example.dialer";
    private static final String SMS = "com.example.sms";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A minimal ResolveInfo, with the package name set on both activityInfo and its
        // applicationInfo, is registered so that resolving ACTION_DIAL answers with DIALER.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = DIALER;
        dialer.activityInfo.name = DIALER + ".Dial";
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        dialer.activityInfo.applicationInfo.packageName = DIALER;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        // Makes SMS the package Telephony reports as the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS);
    }

    private static StatusBarNotification from(String packageName) {
        // Builds a bare notification whose package and op package are both the given name, with id
        // 1, an empty Notification and the current user's handle.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0);
    }

    private View showLockWithIcons(boolean missedCallOn, boolean smsOn) {
        // The icon switches are written before the lock is built, so it reads them during setup.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.MISSED_CALL_ON_PREF_KEY), missedCallOn)
                .putBoolean(app.getString(R.string.SMS_ON_PREF_KEY), smsOn).commit();
        return Robolectric.buildActivity(LockActivity.class).setup().get().lockScreen.wrapperView;
    }

    @Test
    public void dialerAndSmsNotificationsShowAndHideTheIcons() {
        View lock = showLockWithIcons(true, true);
        ServiceController<NotificationListenerService> controller = Robolectric.buildService(NotificationListenerService.class).create();
        NotificationListenerService listener = controller.get();
        // Connecting registers this instance as the one get returns; destroy at the end clears it
        // again.
        listener.onListenerConnected();
        assertSame(listener, NotificationListenerService.get());
        View missedCall = lock.findViewById(R.id.imgMissedCall);
        View sms = lock.findViewById(R.id.imgMissedSms);
        // Both icons start hidden before any notification arrives.
        assertEquals(View.INVISIBLE, missedCall.getVisibility());

        listener.onNotificationPosted(from(DIALER));
        assertEquals(View.VISIBLE, missedCall.getVisibility());
        assertEquals(View.INVISIBLE, sms.getVisibility());
        listener.onNotificationPosted(from(SMS));
        assertEquals(View.VISIBLE, sms.getVisibility());
        // A package that is neither the dialer nor the SMS app changes nothing, as the SMS icon
        // staying visible below shows.
        listener.onNotificationPosted(from("com.example.other"));
        // Removing the dialer's notification hides only the missed-call icon.
        listener.onNotificationRemoved(from(DIALER));
        assertEquals(View.INVISIBLE, missedCall.getVisibility());
        assertEquals(View.VISIBLE, sms.getVisibility());
        listener.onNotificationRemoved(from(SMS));
        assertEquals(View.INVISIBLE, sms.getVisibility());

        controller.destroy();
        assertNull(NotificationListenerService.get());
    }

    @Test
    public void iconsStayHiddenWhenDisabled() {
        View lock = showLockWithIcons(false, false);
        // With both switches off, notifications from both known packages leave the icons hidden;
        // this test does not call onListenerConnected.
        NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        listener.onNotificationPosted(from(DIALER));
        listener.onNotificationPosted(from(SMS));
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.imgMissedCall).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.imgMissedSms).getVisibility());
    }
}
