/*
 * Puts the lock view built by LockUtils on screen as a full-screen overlay window over other apps,
 * with the system bars hidden. onCreate creates the lock, builds window parameters and adds the
 * lock's wrapperView through the application's WindowManager. onResume calls resumeLock, and
 * onDestroy removes the view and calls destroyLock. A failure to create the lock shows a message
 * and finishes the activity, and a failure to add the window logs the error and finishes it.
 */
package com.talvelor.screen.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvelor.screen.app.utils.LockUtils;

public class LockActivity extends Activity
{
    WindowManager winManager;
    SharedPreferences prefs;
    LockUtils lockScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        lockScreen = new LockUtils(this);

        try
        {
            lockScreen.createLock();
        } catch (Exception ex)
        {
            Toast.makeText(this, "Error occurred, please try again", Toast.LENGTH_LONG).show();
            finish();
        }

        // Below Android O this uses TYPE_SYSTEM_ERROR; from API 26 apps must use
        // TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
        int lockWindowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            lockWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // FLAG_NOT_FOCUSABLE keeps key input away from the overlay, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside its bounds reach the windows behind it. The two LAYOUT flags let it
        // extend over the screen's decor areas.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                lockWindowType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

            // The immersive flags hide the status and navigation bars and keep the layout stable
            // when they reappear.
            lockScreen.wrapperView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;


        try
        {
            winManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // The same parameters are set on the activity's own window and on the added view.
            getWindow().setAttributes(params);
            // If adding the window fails, the error is logged and the activity ends.
            winManager.addView(lockScreen.wrapperView, params);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            finish();
        }
        prefs = getSharedPreferences((String) null, Context.MODE_PRIVATE);

    }

    @Override
    public void setContentView(int layoutResID)
    {
        try
        {
            super.setContentView(layoutResID);
            // Setting any layout later also rebuilds the lock, and a failure is reported the same
            // way as in onCreate.
            lockScreen.createLock();
        } catch (Exception ex)
        {
            Toast.makeText(this, "Error occurred, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Errors are swallowed, for example when the view was never attached because addView
            // failed.
            winManager.removeView(lockScreen.wrapperView);
            lockScreen.destroyLock();
        } catch (Exception e)
        {
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        lockScreen.resumeLock();
        super.onResume();
    }

}
