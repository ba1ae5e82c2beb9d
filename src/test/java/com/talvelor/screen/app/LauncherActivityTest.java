/*
 * Starts LauncherActivity from the package's launch intent and moves Robolectric's main-looper
 * clock with idleFor, then checks when MainActivity is started and when the splash finishes. Each
 * test clears AdController's static instance first.
 */
package com.talvelor.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvelor.screen.app.Manager.AdController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The manifest's launcher activity shows the splash, then opens MainActivity. Also the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void resetAds() {
        AdController.instance = null;
    }

    private ActivityController<LauncherActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent must name LauncherActivity, which checks the manifest's launcher
        // entry.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashOpensMainActivityWhenLoadingTimeRunsOut() {
        LauncherActivity splash = launch().get();
        int loadingTime = splash.getResources().getInteger(R.integer.loading_time_ms);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi).getVisibility());

        // At loadingTime - 600 ms nothing has started. 700 ms later, 100 ms past loadingTime, the
        // spinner is GONE, MainActivity has been started and the splash is finishing.
        idle(loadingTime - 600);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        idle(700);
        assertEquals(View.GONE, splash.findViewById(R.id.avi).getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        System.out.println("Splash finished after " + loadingTime + " ms and opened " + next.getComponent().getShortClassName());
    }

    @Test
    public void pauseAndResumeRestartTheCountAsASecondTimerOfAtLeastTwoSeconds() {
        ActivityController<LauncherActivity> controller = launch();
        // After 7 s the activity is paused and resumed twice, 500 ms apart.
        idle(7000);
        controller.pause().resume();
        idle(500);
        controller.pause().resume();

        // Counting from the last resume, the activity is not finishing at 1900 ms but is at 2100
        // ms, so the wait restarts at that resume and lasts about two seconds instead of
        // continuing the first count.
        idle(1900);
        assertFalse(controller.get().isFinishing());
        idle(200);
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Another 3 s brings no second start of MainActivity.
        idle(3000);
        assertNull("the home screen opens once", shadowOf(controller.get()).getNextStartedActivity());
    }
}
