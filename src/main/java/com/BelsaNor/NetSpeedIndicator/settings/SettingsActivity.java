package com.BelsaNor.NetSpeedIndicator.settings;

import android.os.Bundle;

public final class SettingsActivity extends android.support.v7.app.c {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only the first creation adds the fragment; after a restart the fragment manager
        // restores it.
        if (bundle == null) {
            // Uses replace, not add, so only one SettingsFragment sits in android.R.id.content,
            // where the tests look it up.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
