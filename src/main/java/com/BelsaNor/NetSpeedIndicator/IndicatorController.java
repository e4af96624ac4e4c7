/*
 * Starts and stops the indicator service and records the choice under the indicatorStarted
 * preference. Starting copies every Boolean and String entry from the default shared preferences
 * into the service intent as extras, so the service reads its settings from the intent rather than
 * from preferences.
 */
package com.BelsaNor.NetSpeedIndicator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public final class IndicatorController {
    public static void startIndicator(Context context) {
        Intent serviceIntent = createServiceIntent(context);
        context.startService(serviceIntent);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("indicatorStarted", true).apply();
    }

    public static void stopIndicator(Context context) {
        context.stopService(new Intent(context, IndicatorService.class));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("indicatorStarted", false).apply();
    }

    private static Intent createServiceIntent(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Intent serviceIntent = new Intent(context, IndicatorService.class);

        // Entries of other types, such as ints or string sets, are skipped and never reach the
        // service.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                serviceIntent.putExtra(entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
            } else if (entry.getValue() instanceof String) {
                serviceIntent.putExtra(entry.getKey(), (String) entry.getValue());
            }
        }

        return serviceIntent;
    }
}
