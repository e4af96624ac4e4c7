/*
 * Builds and refreshes the ongoing notification that shows network speed, with a small icon drawn
 * from text onto a reused bitmap. The constructor prepares the paints, the bitmap, the content
 * view and a builder. applySettings then sets which speed to show, the settings button, the
 * priority and lock-screen visibility. showForeground must run before updateNotification.
 * updateNotification re-renders the icon, fills a copy of the content view and reposts under id 1,
 * the same id startForeground uses, so the foreground notification is replaced in place.
 */
package com.BelsaNor.NetSpeedIndicator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.BelsaNor.NetSpeedIndicator.settings.SettingsActivity;

import java.util.Locale;

final class IndicatorNotification {
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private RemoteViews remoteViews;
    private Paint valuePaint, unitPaint;
    private Bitmap iconBitmap;
    private Canvas iconCanvas;
    private String speedToShow = "total";
    private Context context;
    private int priority;

    IndicatorNotification(Context context) {
        this.context = context;
        initNotification();
    }

    /**
     * Both paints center text horizontally, so drawing at x 48 places it in the middle of the
     * 96-pixel bitmap.
     */
    private void initIconResources() {
        valuePaint = new Paint();
        valuePaint.setColor(Color.WHITE);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(65);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

        unitPaint = new Paint();
        unitPaint.setColor(Color.WHITE);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(40);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setTypeface(Typeface.DEFAULT_BOLD);

        iconBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        iconCanvas = new Canvas(iconBitmap);
    }

    private Icon renderIcon(String speed, String unit) {
        // The bitmap is reused for every render, so it is cleared first; otherwise the new text
        // would be drawn over the previous value.
        iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The value baseline sits at y 52 and the unit baseline at y 95, stacking the larger value
        // above the smaller unit.
        iconCanvas.drawText(speed, 48, 52, valuePaint);
        iconCanvas.drawText(unit, 48, 95, unitPaint);
        return Icon.createWithBitmap(iconBitmap);
    }

    private void initNotification() {
        initIconResources();

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_indicator_notification);
        // Tapping the settings button opens SettingsActivity; whether the button is visible is
        // decided later in applySettings.
        PendingIntent settingsIntent = PendingIntent.getActivity(context, 0, new Intent(context, SettingsActivity.class), 0);
        remoteViews.setOnClickPendingIntent(R.id.notificationSettings, settingsIntent);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The initial icon is rendered from empty strings, which gives a blank bitmap until the
        // first update.
        notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(renderIcon("", ""))
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setContent(remoteViews)
                .setOngoing(true)
                .setLocalOnly(true);
    }

    void showForeground(Service service) {
        service.startForeground(1, notificationBuilder.build());
    }

    void updateNotification(SpeedTracker speedTracker) {
        SpeedTracker.SpeedText iconSpeed = speedTracker.getSpeed(speedToShow);
        notificationBuilder.setSmallIcon(renderIcon(iconSpeed.value, iconSpeed.unit));

        // Edits go into a clone so the base remoteViews, which carries the click intent and button
        // visibility, stays unchanged between updates.
        RemoteViews updateViews = remoteViews.clone();
        updateViews.setTextViewText(R.id.notificationSpeedValue, iconSpeed.value);
        updateViews.setTextViewText(R.id.notificationSpeedUnit, iconSpeed.unit);
        // The format string receives the download value and unit, then the upload value and unit,
        // in that order.
        updateViews.setTextViewText(R.id.notificationText, String.format(Locale.ENGLISH,
                context.getString(R.string.notif_up_down_speed),
                speedTracker.downSpeed.value,
                speedTracker.downSpeed.unit,
                speedTracker.upSpeed.value,
                speedTracker.upSpeed.unit));
        notificationBuilder.setContent(updateViews);

        notificationManager.notify(1, notificationBuilder.build());
    }

    void hideForeground(Service service) {
        service.stopForeground(true);
    }

    void applySettings(Bundle bundle) {
        // Settings are only stored on the builder and base view here; nothing changes on screen
        // until the next showForeground or updateNotification builds the notification.
        speedToShow = bundle.getString("indicatorSpeedToShow", "total");

        boolean showSettingsButton = bundle.getBoolean("showSettingsButton", false);

        if (showSettingsButton) {
            remoteViews.setViewVisibility(R.id.notificationSettings, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.notificationSettings, View.GONE);
        }

        // An unrecognised value matches no case, so priority keeps its previous value, which is 0,
        // the value of PRIORITY_DEFAULT, if none was set before.
        switch (bundle.getString("notificationPriority", "max")) {
            case "max":
                priority = Notification.PRIORITY_MAX;
                break;
            case "high":
                priority = Notification.PRIORITY_HIGH;
                break;
            case "default":
                priority = Notification.PRIORITY_DEFAULT;
                break;
            case "low":
                priority = Notification.PRIORITY_LOW;
                break;
        }

        notificationBuilder.setPriority(priority);

        if (bundle.getBoolean("notificationOnLockScreen", false)) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        } else {
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        }
    }

    /**
     * Lowers the priority to the minimum; restorePriority returns to the value picked in
     * applySettings.
     */
    void setMinPriority() {
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
    }

    /**
     * Takes effect on the next updateNotification, since only the builder is changed here.
     */
    void restorePriority() {
        notificationBuilder.setPriority(priority);
    }
}
