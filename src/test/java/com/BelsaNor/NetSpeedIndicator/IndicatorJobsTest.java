/*
 * Robolectric tests that drive the app end to end: open the settings screen, run the service from
 * the intent that the screen queued, feed it byte counters with AppStart.tick, and read back the
 * posted notification with AppStart's helpers. Every test opens the screen before anything else
 * touches the service, because opening it is what queues the start intent that runService
 * consumes. All tests share the default SharedPreferences. Tests that need other settings write
 * them before openScreen, so that the queued intent already carries them.
 */
package com.BelsaNor.NetSpeedIndicator;

import static com.BelsaNor.NetSpeedIndicator.AppStart.notification;
import static com.BelsaNor.NetSpeedIndicator.AppStart.notificationViews;
import static com.BelsaNor.NetSpeedIndicator.AppStart.settingsFragment;
import static com.BelsaNor.NetSpeedIndicator.AppStart.shown;
import static com.BelsaNor.NetSpeedIndicator.AppStart.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;

import com.BelsaNor.NetSpeedIndicator.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class IndicatorJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    private Activity openScreen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * create() runs onCreate, then startCommand(0, 1) delivers the intent with flags 0 and start
     * id 1, so the service sees the settings extras exactly as a real start would.
     */
    private ServiceController<IndicatorService> runService(Intent intent) {
        return Robolectric.buildService(IndicatorService.class, intent).create().startCommand(0, 1);
    }

    /**
     * sendBroadcast only queues delivery on the main looper. Idling the looper runs the receivers
     * before the caller asserts anything.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingTheScreenStartsTheIndicatorWithEverySetting() {
        openScreen();

        // With fresh preferences the extras carry the defaults. Each getBooleanExtra fallback is
        // the opposite of the expected value, so a missing extra fails the assertion instead of
        // passing by accident.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IndicatorService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("indicatorEnabled", false));
        assertTrue(started.getBooleanExtra("startOnBoot", false));
        assertEquals("Bps", started.getStringExtra("indicatorSpeedUnit"));
        assertEquals("total", started.getStringExtra("indicatorSpeedToShow"));
        assertFalse(started.getBooleanExtra("showSettingsButton", true));
        assertEquals("max", started.getStringExtra("notificationPriority"));
        assertFalse(started.getBooleanExtra("notificationOnLockScreen", true));
        assertTrue(preferences.getBoolean("indicatorStarted", false));
    }

    @Test
    public void everySecondTheNotificationShowsTheChosenSpeed() throws Exception {
        // commit() writes synchronously, so openScreen already reads bits and "up".
        preferences.edit().putString("indicatorSpeedUnit", "bps")
                .putString("indicatorSpeedToShow", "up").commit();
        openScreen();
        ServiceController<IndicatorService> service = runService(shadowOf(app).getNextStartedService());
        // The service runs in the foreground under id 1, the same id that notification(app) reads.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        // Before any tick the counters are 0, so every speed is 0. It is shown in kb/s because
        // bits were chosen.
        assertEquals("icon 0 kb/s | Down: 0 kb/s Up: 0 kb/s", shown(app));

        // 40 Mb down and 4 Mb up in a little over one second.
        Thread.sleep(1000);
        // 5,000,000 bytes down is 40,000,000 bits, and 500,000 bytes up is 4,000,000 bits. Spread
        // over a little more than one second, down lands between 10 and 39 Mb/s and up below 4
        // Mb/s, which shows one decimal.
        tick(5_000_000, 500_000);

        String shown = shown(app);
        // The second token is the icon's value. Because the icon shows "up", it must equal the Up
        // text, which the pattern checks.
        String upValue = shown.split(" ")[1];
        assertTrue(shown, shown.matches("icon \\d\\.\\d Mb/s \\| Down: [1-3]\\d Mb/s Up: "
                + upValue.replace(".", "\\.") + " Mb/s"));
        // showSettingsButton is off by default, so the button is hidden.
        assertEquals(View.GONE,
                notificationViews(app).findViewById(R.id.notificationSettings).getVisibility());
    }

    @Test
    public void changedSettingsRestartTheIndicatorAndSwitchingOffStopsIt() {
        Activity screen = openScreen();
        ServiceController<IndicatorService> service = runService(shadowOf(app).getNextStartedService());
        PreferenceFragment fragment = settingsFragment(screen);

        ((ListPreference) fragment.findPreference("indicatorSpeedUnit")).setValue("bps");
        // Changing any preference sends a fresh start intent that carries the new value.
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals("bps", restarted.getStringExtra("indicatorSpeedUnit"));

        ((SwitchPreference) fragment.findPreference("indicatorEnabled")).setChecked(false);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(IndicatorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(preferences.getBoolean("indicatorStarted", true));
        // What stopService does on a device.
        assertNotNull(notification(app));
        // Only destroying the service removes its notification.
        service.destroy();
        assertNull(notification(app));
    }

    @Test
    public void screenOffPausesAndLowersTheNotificationUntilTheUserIsBack() {
        openScreen();
        runService(shadowOf(app).getNextStartedService());
        assertEquals(Notification.PRIORITY_MAX, notification(app).priority);

        // Screen off drops the notification to the lowest priority.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(Notification.PRIORITY_MIN, notification(app).priority);
        // 900,000,000 bytes arrive while the indicator is paused, so the icon keeps its last
        // value, 0 kB/s in the default byte unit.
        tick(900_000_000, 0);
        assertTrue(shown(app), shown(app).startsWith("icon 0 kB/s"));

        // With the keyguard locked, screen on alone does not count as the user being back, so the
        // priority stays at the minimum.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(Notification.PRIORITY_MIN, notification(app).priority);

        // Once the user is present, the priority returns to max and updates resume. The bytes
        // counted during the pause push the first reading past 99 MB/s, which is shown as 99+.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(Notification.PRIORITY_MAX, notification(app).priority);
        assertTrue(shown(app), shown(app).startsWith("icon 99+ MB/s"));
    }

    @Test
    public void theSettingsButtonOpensTheSettingsScreen() {
        preferences.edit().putBoolean("showSettingsButton", true).commit();
        openScreen();
        runService(shadowOf(app).getNextStartedService());

        View button = notificationViews(app).findViewById(R.id.notificationSettings);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The click fires the button's intent, which Robolectric records as the next started
        // activity.
        button.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theAboutEntryOpensAboutWhoseUpArrowLeadsToSettings() {
        Activity screen = openScreen();
        PreferenceScreen entries = settingsFragment(screen).getPreferenceScreen();
        // About is the last entry, and this index is the position that the tap reports.
        int about = entries.getPreferenceCount() - 1;
        assertEquals(screen.getString(R.string.about), entries.getPreference(about).getTitle());
        entries.onItemClick(null, null, about, 0);

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
        // DISPLAY_HOME_AS_UP is one bit among the display options, so the test masks it rather
        // than comparing the whole value.
        assertTrue((aboutScreen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The platform's Up goes to the parent that the manifest names.
        assertEquals(SettingsActivity.class.getName(),
                aboutScreen.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void bootRestoresTheIndicatorOnlyWhenItRanAndStartOnBootIsOn() {
        // Each pair is {indicatorStarted, startOnBoot}. Only the pair where both are true should
        // start the service.
        boolean[][] cases = {{false, true}, {true, false}, {true, true}};
        for (boolean[] values : cases) {
            preferences.edit().putBoolean("indicatorStarted", values[0])
                    .putBoolean("startOnBoot", values[1]).commit();
            broadcast(Intent.ACTION_BOOT_COMPLETED);
            // getNextStartedService removes the intent it returns, so each case sees only the
            // start caused by its own broadcast.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(values[0] && values[1], started != null);
        }
    }
}
