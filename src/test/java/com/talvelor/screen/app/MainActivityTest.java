/*
 * Robolectric tests for MainActivity's home rows, the PPActivity policy screen, and how each
 * listed screen behaves when no ad ever loads. Started activities are read from Robolectric's
 * queue one per call, in the order they were started. AdController.instance is set to null before
 * each build so that no screen begins with a controller left by an earlier one.
 */
package com.talvelor.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.activity_customize.BackgroundPickerActivity;
import com.talvelor.screen.app.activity_customize.BatteryOptionActivity;
import com.talvelor.screen.app.activity_customize.DateFormatActivity;
import com.talvelor.screen.app.activity_customize.LockScreenCustomizeActivity;
import com.talvelor.screen.app.activity_customize.NotificationOptionActivity;
import com.talvelor.screen.app.activity_customize.TimeFormatPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen, the privacy policy, and the ad stand-ins that never fill.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdController.instance = null;
    }

    private String nextStartedClass() {
        // Pops the next started activity; if none was started the queue returns null and this
        // throws NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeRowsOpenTheirScreensAndBackFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each click is checked against the next queued start, so the order of the clicks must
        // match the order of the checks.
        main.findViewById(R.id.set_lockscreen_btn).performClick();
        assertEquals(LockOptionActivity.class.getName(), nextStartedClass());
        main.findViewById(R.id.privacy_policy_text).performClick();
        assertEquals(PPActivity.class.getName(), nextStartedClass());
        main.findViewById(R.id.more_apps_btn).performClick();
        Intent moreApps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        // More apps opens the link stored in link_to_channel with ACTION_VIEW.
        assertEquals(app.getString(R.string.link_to_channel), moreApps.getDataString());

        // No ad loads under the test runner, so back finishes without showing one.
        main.onBackPressed();
        assertTrue("the exit video is never ready", main.isFinishing());
    }

    @Test
    public void moreAppsIsIgnoredWhenNothingCanOpenTheLink() {
        // With activity checking on, Robolectric starts only intents that some activity resolves;
        // nothing resolves the link here, so the click must start nothing and must not crash the
        // screen.
        shadowOf(app).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_apps_btn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyHasTappableLinksAndBackClosesIt() {
        PPActivity policy = Robolectric.buildActivity(PPActivity.class).setup().get();
        TextView link = policy.findViewById(R.id.txtPrivacyPolicyLink);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // There must be exactly one URLSpan, and it must be an https address.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0].getURL().startsWith("https://"));
        assertTrue(((TextView) policy.findViewById(R.id.txtPrivacyPolicyBody)).getMovementMethod() instanceof LinkMovementMethod);
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void adStandInsNeverFillSoHoldersHideAndBackClosesAtOnce() {
        Class<?>[] screens = {MainActivity.class, LockOptionActivity.class, LockScreenCustomizeActivity.class,
                BackgroundPickerActivity.class, TimeFormatPickerActivity.class, DateFormatActivity.class,
                NotificationOptionActivity.class, BatteryOptionActivity.class};
        for (Class<?> screen : screens) {
            // Reset for each screen so it does not inherit the controller the previous screen left
            // behind.
            AdController.instance = null;
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View banner = activity.findViewById(R.id.BannerHolder);
            // The banner holder contains an AdView but stays GONE, because no ad loads.
            assertTrue(screen + " asked for a banner", ((ViewGroup) banner).getChildAt(0) instanceof AdView);
            assertEquals(screen + " hides its banner", View.GONE, banner.getVisibility());
            // A screen may lack either native holder; any holder it does have must be GONE.
            for (int nativeHolder : new int[]{R.id.home_native_ad_holder, R.id.native_ad_holder}) {
                View holder = activity.findViewById(nativeHolder);
                assertTrue(holder == null || holder.getVisibility() == View.GONE);
            }
            for (int press = 1; press <= 3; press++) {
                // The third press reaches the Back placement's fire rate and still shows nothing.
                activity.onBackPressed();
                assertTrue(screen + " closes at once", activity.isFinishing());
            }
            // A fresh instance with the controller cleared after setup shows that back still
            // finishes when there is no controller left to ask.
            activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            AdController.instance = null;
            activity.onBackPressed();
            assertTrue(screen + " closes with no ad controller left", activity.isFinishing());
        }
        // View type 0 is treated as the native ad row; with no ad loaded, the grid must end on a
        // background item.
        RecyclerView grid = Robolectric.buildActivity(BackgroundPickerActivity.class).setup().get().findViewById(R.id.bg_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("the last row is a background, not the native ad row", 0,
                grid.getAdapter().getItemViewType(grid.getAdapter().getItemCount() - 1));
    }
}
