/*
 * For each posted or removed notification, the package is compared, ignoring case, with every
 * activity that handles ACTION_DIAL and with the default SMS package. Each match goes to the
 * static nlServiceListener. The static connected field holds the bound instance from
 * onListenerConnected until onListenerDisconnected or onDestroy.
 */
package com.talvelor.screen.app.services;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;

/**
 * Tells the lock about notifications from a dialer app (notificationType 0) and from the default
 * SMS app (notificationType 1): eventType 0 when one is posted, 1 when it is removed.
 */
public class NotificationListenerService extends android.service.notification.NotificationListenerService {
    public static NLServiceListener nlServiceListener;
    private static NotificationListenerService connected;

    /**
     * The connected listener, or null while the system has not bound it.
     */
    public static NotificationListenerService get() {
        return connected;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = this;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        connected = null;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if no newer instance has replaced this one.
        if (connected == this) {
            connected = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        report(0, sbn.getPackageName());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        report(1, sbn.getPackageName());
    }

    private void report(int eventType, String packageName) {
        // The listener is read once, so the null check and the calls see the same listener.
        NLServiceListener listener = nlServiceListener;
        if (listener == null || packageName == null) {
            return;
        }
        for (ResolveInfo info : getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0)) {
            if (packageName.equalsIgnoreCase(info.activityInfo.packageName)) {
                listener.onNotification(eventType, 0);
                // break keeps it to one call even when the package has several dial activities.
                break;
            }
        }
        // A package that is both a dialer and the default SMS app gets both calls; a null default
        // SMS package never matches.
        if (packageName.equalsIgnoreCase(Telephony.Sms.getDefaultSmsPackage(this))) {
            listener.onNotification(eventType, 1);
        }
    }

    public interface NLServiceListener {
        void onNotification(int eventType, int notificationType);
    }
}
