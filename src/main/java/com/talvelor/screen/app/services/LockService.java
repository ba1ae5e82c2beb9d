/*
 * onStartCommand switches on the intent's action. The start action posts the ongoing notification
 * with startForeground and then registers the receiver; the stop action undoes both and ends the
 * service; any other or missing action changes nothing. The single LockReceiver lives in a field
 * that is null whenever nothing is registered, so register skips a second registration and both
 * stop and onDestroy can call unregister.
 */
package com.talvelor.screen.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.talvelor.screen.app.R;
import com.talvelor.screen.app.receivers.LockReceiver;

/**
 * Keeps the lock working while it is on. ACTION_START_FOREGROUND_SERVICE puts the service in the
 * foreground and registers one LockReceiver for screen-off, screen-on, phone-state and the preview
 * action (screen-off reaches only receivers registered at run time).
 * ACTION_STOP_FOREGROUND_SERVICE unregisters it and stops the service.
 */
public class LockService extends Service {
    private static final String CHANNEL_ID = "lock_service";
    private static final int NOTIFICATION_ID = 1;
    private LockReceiver lockReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action.
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_START_FOREGROUND_SERVICE".equals(action)) {
            startForeground(NOTIFICATION_ID, buildNotification());
            registerLockReceiver();
        } else if ("ACTION_STOP_FOREGROUND_SERVICE".equals(action)) {
            unregisterLockReceiver();
            stopForeground(true);
            stopSelf();
        }
        // With START_REDELIVER_INTENT a killed service is restarted with its last intent, so the
        // start action runs again and registers the receiver again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        unregisterLockReceiver();
        super.onDestroy();
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Android 8.0 and later need a channel for the notification; older versions use the
        // builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.lock_service_running))
                .setSmallIcon(R.drawable.pin_full)
                .setOngoing(true)
                .build();
    }

    private void registerLockReceiver() {
        // Without this check a repeated start action would register a second receiver for the same
        // broadcasts.
        if (lockReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(getPackageName() + LockReceiver.ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX);
        lockReceiver = new LockReceiver();
        registerReceiver(lockReceiver, filter);
    }

    private void unregisterLockReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so clearing the field makes a second call a no-op, for example stop followed by
        // onDestroy.
        if (lockReceiver != null) {
            unregisterReceiver(lockReceiver);
            lockReceiver = null;
        }
    }
}
