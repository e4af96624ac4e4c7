package com.BelsaNor.NetSpeedIndicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.BelsaNor.NetSpeedIndicator.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

/**
 * The app's start, run as Android would (not part of the test set): opens the launcher screen,
 * runs the service from the intent that the screen started, and feeds it the byte counters given
 * as -Dcounters=rx:tx,rx:tx,... (totals since boot, which start at 0), one tick a real second.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counters start at 0, so the property's totals since boot are measured from the first
        // tick.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);

        // setup() runs the screen through create, start and resume, and opening it is what starts
        // the indicator service.
        Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("== " + screen.getTitle());
        PreferenceScreen preferences = settingsFragment(screen).getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            // Preferences that are neither a list nor a switch, such as About, print with an empty
            // value.
            Object value = "";
            if (preference instanceof ListPreference) {
                value = ((ListPreference) preference).getEntry();
            } else if (preference instanceof TwoStatePreference) {
                value = ((TwoStatePreference) preference).isChecked() ? "on" : "off";
            }
            System.out.println(preference.getTitle() + ": " + value);
        }

        // Null means the screen started no service because the indicator is switched off.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            System.out.println("== the indicator is off: no service started");
            return;
        }
        // Robolectric does not run started services by itself, so the service is built from the
        // screen's intent with flags 0 and start id 1.
        Robolectric.buildService(IndicatorService.class, started).create().startCommand(0, 1);
        System.out.println("== indicator started; tick with counters 0:0: " + shown(app));

        for (String pair : System.getProperty("counters", "").split(",")) {
            // A missing property splits to one empty string, and this also skips blanks between
            // commas.
            if (pair.isEmpty()) continue;
            String[] counters = pair.split(":");
            // The real second gives the service an elapsed time to divide by, while idleFor only
            // runs its scheduled tick.
            Thread.sleep(1000);
            // Counters parse as int, so a total above Integer.MAX_VALUE throws, and so does a pair
            // without a colon.
            tick(Integer.parseInt(counters[0].trim()), Integer.parseInt(counters[1].trim()));
            System.out.println("tick with counters " + pair + ": " + shown(app));
        }
    }

    /** The settings screen's fragment. */
    static PreferenceFragment settingsFragment(Activity screen) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Sets the device's total byte counters and lets the service's next tick run. */
    static void tick(int rxBytes, int txBytes) {
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        ShadowTrafficStats.setTotalTxBytes(txBytes);
        // Advances the main looper's clock by a second so that the service's posted tick runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Notification 1 as posted, or null. */
    static Notification notification(Context app) {
        // Id 1 is the service's foreground notification id, as IndicatorJobsTest checks.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    /** The notification's views as the status bar shows them. */
    static View notificationViews(Context app) {
        // Throws NullPointerException when notification 1 was never posted.
        return notification(app).contentView.apply(app, new FrameLayout(app));
    }

    /** The icon's value and unit, as the content shows them, and the text. */
    static String shown(Context app) {
        View views = notificationViews(app);
        return "icon " + text(views, R.id.notificationSpeedValue) + " "
                + text(views, R.id.notificationSpeedUnit) + " | "
                + text(views, R.id.notificationText);
    }

    static CharSequence text(View views, int id) {
        return ((TextView) views.findViewById(id)).getText();
    }
}
