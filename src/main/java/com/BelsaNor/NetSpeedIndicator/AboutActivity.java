package com.BelsaNor.NetSpeedIndicator;

import android.os.Bundle;

public final class AboutActivity extends android.support.v7.app.c {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Ties this screen to the activity_about layout.
        setContentView(R.layout.activity_about);
        // Shows the Up arrow in the action bar, which leads back to the settings screen.
        g().a(true);
    }
}
