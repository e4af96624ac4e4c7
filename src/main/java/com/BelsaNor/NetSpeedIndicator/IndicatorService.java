/*
 * Runs as a foreground service that samples the device's total received and sent byte counters
 * once a second and shows the resulting rates in the notification. onStartCommand applies the
 * settings passed as intent extras, shows the foreground notification once and restarts the
 * sampling loop. A screen receiver pauses sampling when the screen turns off. It resumes sampling
 * when the screen comes on or the user unlocks, depending on whether the notification is allowed
 * on the lock screen.
 */
package com.BelsaNor.NetSpeedIndicator;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public final class IndicatorService extends Service {
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;
    private long lastTime = 0;
    private boolean foregroundStarted = false;
    private KeyguardManager keyguardManager;
    private boolean showOnLockScreen;
    private SpeedTracker speedTracker;
    private IndicatorNotification indicatorNotification;
    private final Handler handler = new Handler();

    /**
     * Each run measures the bytes moved and the time elapsed since the previous run, then reposts
     * itself, so the loop continues until stopUpdates removes it.
     */
    private final Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            long currentRxBytes = TrafficStats.getTotalRxBytes();
            long currentTxBytes = TrafficStats.getTotalTxBytes();

            long rxDiff = currentRxBytes - lastRxBytes;
            long txDiff = currentTxBytes - lastTxBytes;

            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastTime;

            lastRxBytes = currentRxBytes;
            lastTxBytes = currentTxBytes;
            lastTime = currentTime;

            speedTracker.updateRates(timeDiff, rxDiff, txDiff);
            indicatorNotification.updateNotification(speedTracker);

            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Baseline samples taken here make the first run measure from service creation instead of
        // from zero.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
        lastTime = System.currentTimeMillis();

        speedTracker = new SpeedTracker(this);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        indicatorNotification = new IndicatorNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        applySettings(intent.getExtras());
        startForegroundNotification();
        startUpdates();
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdates();
        unregisterReceiver(screenReceiver);
        stopForegroundNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startForegroundNotification() {
        if (!foregroundStarted) {
            indicatorNotification.showForeground(this);
            foregroundStarted = true;
        }
    }

    private void stopForegroundNotification() {
        if (foregroundStarted) {
            indicatorNotification.hideForeground(this);
            foregroundStarted = false;
        }
    }

    private void applySettings(Bundle bundle) {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        showOnLockScreen = bundle.getBoolean("notificationOnLockScreen", false);
        if (!showOnLockScreen) {
            // handle user unlock manually only when keyguard should be hidden
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            // A priority of 999 ranks this receiver ahead of lower-priority receivers for ordered
            // broadcasts.
            screenFilter.setPriority(999);
        }

        // On a repeat start the receiver is still registered from the previous call, so it is
        // unregistered before being registered with the new filter; foregroundStarted marks that a
        // previous start happened.
        if (foregroundStarted) {
            unregisterReceiver(screenReceiver);
        }

        registerReceiver(screenReceiver, screenFilter);

        // Only the exact string bps selects bits; any other value, including a missing key, keeps
        // bytes.
        boolean useBitSpeed = bundle.getString("indicatorSpeedUnit", "Bps").equals("bps");
        speedTracker.setUseBits(useBitSpeed);

        indicatorNotification.applySettings(bundle);
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // With the screen off, sampling stops and the notification is reposted once, at
            // minimum priority unless it may show on the lock screen.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopUpdates();
                if (!showOnLockScreen) {
                    indicatorNotification.setMinPriority();
                }
                indicatorNotification.updateNotification(speedTracker);
                return;
            }

            boolean shouldResume = false;

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on resumes at once if the notification may show on the lock screen or no
                // keyguard is locked; otherwise it waits for USER_PRESENT.
                shouldResume = showOnLockScreen || !keyguardManager.isKeyguardLocked();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                shouldResume = true;
            }

            if (shouldResume) {
                indicatorNotification.restorePriority();
                startUpdates();
            }
        }
    };

    private void startUpdates() {
        // Removing pending runs first keeps a single loop running even when startUpdates is called
        // repeatedly.
        handler.removeCallbacks(speedUpdater);
        handler.post(speedUpdater);
    }

    private void stopUpdates() {
        handler.removeCallbacks(speedUpdater);
    }
}
