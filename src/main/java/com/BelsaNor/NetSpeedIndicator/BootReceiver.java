package com.BelsaNor.NetSpeedIndicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Restores the indicator after a reboot when it was running and startOnBoot is on.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Default preferences, the same file the settings screen and the tests write; a key never
        // written falls back to the defaults given below.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // startOnBoot defaults to true, as in preferences.xml; indicatorStarted is only written by
        // IndicatorController.
        if (sp.getBoolean("startOnBoot", true) && sp.getBoolean("indicatorStarted", false)) {
            IndicatorController.startIndicator(context);
        }
    }
}
