/*
 * Shows a settings screen built from an XML preference resource and keeps the indicator in step
 * with those settings. On creation it starts the indicator when "indicatorEnabled" is true, which
 * is also the default. While resumed, a listener watches changes: switching "indicatorEnabled" off
 * stops the indicator, and most other changes start it. The listener is added in onResume and
 * removed in onPause, so edits made while paused go unobserved.
 */
package com.BelsaNor.NetSpeedIndicator.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.BelsaNor.NetSpeedIndicator.R;
import com.BelsaNor.NetSpeedIndicator.IndicatorController;

public final class SettingsFragment extends PreferenceFragment
{
    private Context context;
    private SharedPreferences preferences;

    /**
     * Turning "indicatorEnabled" on, or changing any key other than the three named here, falls
     * through to startIndicator.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener()
            {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
                {
                    if (key.equals("indicatorEnabled"))
                    {
                        if (!preferences.getBoolean("indicatorEnabled", true))
                        {
                            stopIndicator();

                            return;
                        }
                    }
                    else if (key.equals("startOnBoot") || key.equals("indicatorStarted"))
                        return;

                    startIndicator();
                }
            };

    private void startIndicator()
    {
        IndicatorController.startIndicator(this.context);
    }

    private void stopIndicator()
    {
        IndicatorController.stopIndicator(this.context);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both controller calls receive this activity context, so it stays null until onCreate
        // runs.
        this.context = getActivity();

        addPreferencesFromResource(R.xml.preferences);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // With no stored value the default of true applies, so the indicator starts.
        if (this.preferences.getBoolean("indicatorEnabled", true))
            startIndicator();
    }

    public void onPause()
    {
        super.onPause();

        // This pairs with registration in onResume, so the listener is never registered twice.
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.changeListener);
    }

    public void onResume()
    {
        super.onResume();

        this.preferences.registerOnSharedPreferenceChangeListener(this.changeListener);
    }
}
