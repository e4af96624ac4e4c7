/*
 * Unit tests for SpeedTracker's formatting and speed choice, and for IndicatorNotification's
 * priority mapping, with no service running. Rates come from a byte count over an elapsed time in
 * milliseconds.
 */
package com.BelsaNor.NetSpeedIndicator;

import static com.BelsaNor.NetSpeedIndicator.AppStart.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Notification;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpeedTracker tracker = new SpeedTracker(app);

    /**
     * Feeds rxBytes moved in dt milliseconds, with 0 sent, and returns the formatted down speed.
     */
    private String down(long dt, long rxBytes) {
        tracker.updateRates(dt, rxBytes, 0);
        return tracker.downSpeed.value + " " + tracker.downSpeed.unit;
    }

    @Test
    public void ratesAreFormattedByMagnitude() {
        // 250,000 bytes in 500 ms is 500,000 B/s, which is 500 kB/s. 999,999 B/s shows 999, and
        // 25,999,999 shows 25, so values are cut off, not rounded.
        assertEquals("500 kB/s", down(500, 250_000));
        assertEquals("999 kB/s", down(1000, 999_999));
        assertEquals("2.5 MB/s", down(1000, 2_500_000));
        assertEquals("25 MB/s", down(1000, 25_999_999));
        assertEquals("99+ MB/s", down(1000, 100_000_000));
        // A zero or negative time gives 0 instead of a division.
        assertEquals("0 kB/s", down(0, 5_000_000));
        assertEquals("0 kB/s", down(-1000, 5_000_000));

        tracker.setUseBits(true);
        // 124,999 bytes is 999,992 bits, which shows as 999 kb/s. 125,000 bytes is exactly
        // 1,000,000 bits, which shows as 1.0 Mb/s.
        assertEquals("999 kb/s", down(1000, 124_999));
        assertEquals("1.0 Mb/s", down(1000, 125_000));
    }

    @Test
    public void unknownSpeedTypeShowsTheTotal() {
        tracker.updateRates(1000, 2_000, 1_000);
        // An unknown key returns the total speed object itself, not a copy: 2 down plus 1 up gives
        // 3.
        assertSame(tracker.totalSpeed, tracker.getSpeed("sideways"));
        assertEquals("3", tracker.getSpeed("sideways").value);
        assertEquals("2", tracker.getSpeed("down").value);
        assertEquals("1", tracker.getSpeed("up").value);
    }

    @Test
    public void priorityFollowsTheSettingAndKeepsItForUnknownValues() {
        IndicatorNotification indicatorNotification = new IndicatorNotification(app);
        // "loudest" is not a known setting, so the priority set by the previous setting, "low",
        // stays in place.
        String[] settings = {"max", "high", "default", "low", "loudest"};
        int[] priorities = {Notification.PRIORITY_MAX, Notification.PRIORITY_HIGH,
                Notification.PRIORITY_DEFAULT, Notification.PRIORITY_LOW, Notification.PRIORITY_LOW};
        for (int i = 0; i < settings.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("notificationPriority", settings[i]);
            indicatorNotification.applySettings(bundle);
            indicatorNotification.updateNotification(tracker);
            assertEquals(settings[i], priorities[i], notification(app).priority);
        }
    }
}
