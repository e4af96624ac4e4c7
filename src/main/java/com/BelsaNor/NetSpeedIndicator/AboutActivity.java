package com.BelsaNor.NetSpeedIndicator;

import android.os.Bundle;

public final class AboutActivity extends android.support.v7.app.c {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Ties this screen to the activity_about layout.
        setContentView(R.layout.activity_about);
        // g() and a(true) are named as they stand; their effect is not shown here.
        g().a(true);
    }
}
