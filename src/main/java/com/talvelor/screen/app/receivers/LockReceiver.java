/*
 * Reacts to system broadcasts by bringing up LockActivity. On boot it starts or stops LockService
 * according to the lock-on preference, on screen off it shows the lock screen, and a
 * package-prefixed preview action shows it on demand. Phone-state broadcasts update static flags
 * that outlive each receiver instance, so a screen-off during a call is held back until the call
 * goes idle, and a call that rang relaunches the lock screen on idle. A ringing call also fires
 * the static unlock listener when one is set.
 */
package com.talvelor.screen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.talvelor.screen.app.LockActivity;
import com.talvelor.screen.app.R;
import com.talvelor.screen.app.customComponents.AppState;
import com.talvelor.screen.app.services.LockService;
import com.talvelor.screen.app.utils.LockUtils;

public class LockReceiver extends BroadcastReceiver {
    /**
     * Appended to the package name in onReceive to form the preview action, e.g. package a.b gives
     * a.b.LockReceiver.PREVIEW_LOCKSCREEN.
     */
    public final static String ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX = ".LockReceiver.PREVIEW_LOCKSCREEN";
    /**
     * Reloaded from the package-named private preferences at the start of every onReceive, before
     * any helper reads it.
     */
    SharedPreferences prefs;
    /**
     * Static, like sWasRinging, so the call state survives across receiver instances.
     */
    private static boolean status_idle = true;
    /**
     * Set by ringing or offhook; while set, screen off launches only when idle, and that launch is
     * the only place it is cleared.
     */
    private static boolean telephony = false;
    /**
     * Marks that the current call rang, so the idle transition relaunches the lock screen once and
     * then clears it.
     */
    private static boolean sWasRinging = false;
    public static boolean shouldRestartLockScreen = false;
    /**
     * Notified on each ringing state when non-null.
     */
    public static LockUtils.UnlockListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String forPreviewLockScreenActivity = context.getPackageName() + ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX;
        // A switch on a null string would throw, so broadcasts without an action are dropped here.
        if(intent.getAction() == null){
            return;
        }
        switch (intent.getAction()){
            case Intent.ACTION_BOOT_COMPLETED:
                refreshLockScreenWhenReboot(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                // Trace: ringing sets telephony and clears status_idle, so screen off during the
                // call does nothing; after idle, the next screen off launches and resets
                // telephony.
                if(telephony){
                    if(status_idle){
                        startLockScreenActivity(context);
                        telephony = false;
                    }
                }else {
                    startLockScreenActivity(context);
                }
                break;
            case Intent.ACTION_SCREEN_ON:
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                handleLockScreenWhenIncomingPhoneCall(context, intent);
                break;
            default:
                // The preview action is matched case-insensitively against the package name plus
                // the suffix.
                if (forPreviewLockScreenActivity.equalsIgnoreCase(intent.getAction())) {
                    startLockScreenActivity(context);
                }

                break;
        }

    }

    private void startLockScreenActivity(Context context){
        try{
            ComponentName componentName = new ComponentName(context.getApplicationContext(), LockActivity.class);
            Intent startIntent = new Intent();
            startIntent.setComponent(componentName);

            // Added to attempt showing over keyguard
            startIntent.addFlags(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);

            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Flag to not save the unlock activity in the list of recently
            // launched activities
            startIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Flag to reset the task if required.
            if (!AppState.getInstance().GetVisible()) {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            context.startActivity(startIntent);
        }catch (Exception e){
        }

    }

    private void refreshLockScreenWhenReboot(Context context){
        // The lock-on preference defaults to true, so a missing key turns the lock on after boot.
        if(prefs.getBoolean(context.getString(R.string.lock_on_key), true)) {
            foregroundStartService(context);
            startLockScreenActivity(context);
        }else {
            foregroundStopService(context);
        }
    }

    private void foregroundStartService(Context context){
        Intent startIntent = new Intent(context, LockService.class);
        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        // From O on, a receiver in the background may start only a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(startIntent);
        else
            context.startService(startIntent);
    }

    private void foregroundStopService(Context context){
        Intent intent = new Intent(context, LockService.class);
        // On O and later the service is stopped by delivering a stop action through startService,
        // not by stopService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    private void handleLockScreenWhenIncomingPhoneCall(Context context, Intent intent) {
        String lockOnKey = context.getString(R.string.lock_on_key);
        // Call states are tracked only while lock-on is set; otherwise the flags keep their last
        // values.
        if(prefs.getBoolean(lockOnKey, true)) {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // EXTRA_STATE may be absent; calling equalsIgnoreCase on the constant keeps a null
            // from throwing and matches no branch.
            if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(phoneState)) {
                sWasRinging = true;
                status_idle = false;
                telephony = true;
                if(listener != null){
                    listener.onUnlockCommand();
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(phoneState)) {
                status_idle = false;
                telephony = true;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(phoneState)) {
                status_idle = true;
                if (sWasRinging) {
                    sWasRinging = false;
                    startLockScreenActivity(context);
                }
            }
        }
    }

}
