/*
 * Checks that signal readings reach the phone-state monitor's status only while it listens, that
 * the visibility test counts just the on-screen part of a view against a percentage, and that the
 * poller reports about every 100 ms until its callback returns false or it is stopped.
 */
package com.startapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.startapp.common.PhoneStateMonitor;
import com.startapp.sdk.adsbase.visibility.ViewPoller;
import com.startapp.sdk.adsbase.visibility.VisibilityChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartappTest {

    /**
     * One LTE cell with the given RSRP in dBm; more negative is weaker, so -80 and -125 land on
     * different levels, as the test asserts.
     */
    static SignalStrength signal(int rsrp) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build();
    }

    /**
     * Up to 250 tries at 20 ms, about 5 s; on timeout it returns quietly and the following
     * assertion reports the failure.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
    }

    @Test
    public void phoneStateMonitorReportsSignalStrengthUntilStopped() throws Exception {
        Context context = Robolectric.setupActivity(Activity.class);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        PhoneStateMonitor.start(context);
        // The status is only read once the shadow TelephonyManager holds a listener.
        waitFor(() -> shadowOf(telephony).getListener() != null);
        PhoneStateMonitor monitor = PhoneStateMonitor.getInstance();
        // Before any reading the status is the fixed initial string "e106".
        assertEquals("e106", monitor.getStatus());

        SignalStrength strong = signal(-80), weak = signal(-125);
        assertNotEquals(strong.getLevel(), weak.getLevel());
        shadowOf(telephony).setSignalStrength(strong);
        // Waits for the status to leave its initial value, since delivery may lag the call.
        waitFor(() -> !"e106".equals(monitor.getStatus()));
        assertEquals(String.valueOf(strong.getLevel()), monitor.getStatus());

        // After stopListening a weaker reading must leave the status alone; the 200 ms sleep gives
        // a late delivery time to show.
        monitor.stopListening(context);
        shadowOf(telephony).setSignalStrength(weak);
        Thread.sleep(200);
        assertEquals(String.valueOf(strong.getLevel()), monitor.getStatus());
    }

    /** A 100 px square at the screen's right edge, with `shown` px of it on screen. */
    static View square(Activity activity, int shown) {
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        // On the 640 px wide mdpi screen, shown 40 gives a left margin of 600, so the square spans
        // 600..700 and 40 columns are on screen.
        params.leftMargin = activity.getResources().getDisplayMetrics().widthPixels - shown;
        activity.addContentView(view, params);
        // Runs the pending layout pass so the view has its size and position.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void visibilityCheckerComparesTheShownPartWithItsThreshold() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = square(activity, 40);
        // Visible 40 × 100 = 4000 px; 4000 × 100 = 400000 equals 40 × 10000, so 40 passes and 41
        // (410000) fails.
        assertTrue(VisibilityChecker.isVisible(view, 40));
        assertFalse(VisibilityChecker.isVisible(view, 41));
        view.setVisibility(View.INVISIBLE);
        // An invisible view fails even at threshold 0, because isShown is false.
        assertFalse(VisibilityChecker.isVisible(view, 0));
        assertFalse(VisibilityChecker.isVisible(null, 0));
    }

    @Test
    public void viewPollerPollsEvery100msWhileTheListenerAsks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = square(activity, 100);
        List<Boolean> seen = new ArrayList<>();
        // The callback returns false on its third result, which ends the polling.
        new ViewPoller(view, 50, visible -> seen.add(visible) && seen.size() < 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Reports come at 100 and 200 ms, so 250 ms gives two.
        assertEquals(2, seen.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(true, true, true), seen);

        List<Boolean> more = new ArrayList<>();
        ViewPoller poller = new ViewPoller(view, 50, more::add);
        // GONE makes isShown false, so each poll reports false.
        view.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        poller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 200 ms gave two false reports, and none came after stop().
        assertEquals(List.of(false, false), more);
    }
}
