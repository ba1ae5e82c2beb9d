/*
 * On M and later, polls Settings.canDrawOverlays on the IntentService worker thread until the
 * overlay permission is granted, then flags LockOptionActivity to resume from the service and
 * brings it to front. Once the static flag is true, later intents skip the wait.
 */
package com.talvelor.screen.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.talvelor.screen.app.LockOptionActivity;

public class OverlayPermissionService extends IntentService {
    public static boolean isPermissionEnabled = false;

    public OverlayPermissionService() {
        super("OverlayPermissionService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            while (!isPermissionEnabled) {
                if (Settings.canDrawOverlays(this)) {
                    isPermissionEnabled = true;
                }
            }
            LockOptionActivity.RESUME_FROM_SERVICE = true;
            Intent it = new Intent(this, LockOptionActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }

    }

}
