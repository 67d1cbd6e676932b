/*
 * Draws every given widget instance from the stored flash flag and points its button at a
 * broadcast to FlashlightWidgetReceiver. The icon changes only when onUpdate runs, because nothing
 * in this class watches the flag.
 */
package com.mellerix.simpleflashlight.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mellerix.simpleflashlight.FlashlightWidgetReceiver;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.R;

/**
 * Home-screen widget: shows the icon of the stored flash status, and a tap on it is handled by
 * FlashlightWidgetReceiver.
 */
public class FloatingFlashlight extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.floating_flashlight);
        // The flag is read fresh from preferences on each update, so the icon follows whatever the
        // last toggle saved.
        if (new PreferenceHelper(context).getFlashStatus())
            remoteViews.setImageViewResource(R.id.btnFloatingFlash, R.drawable.icon_flash_on);
        else
            remoteViews.setImageViewResource(R.id.btnFloatingFlash, R.drawable.icon_flash_off);

        // Request code 0 with FLAG_UPDATE_CURRENT gives every instance one shared PendingIntent.
        // FLAG_IMMUTABLE stops the host from filling in the explicit intent, and from Android 12 a
        // mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, FlashlightWidgetReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btnFloatingFlash, pendingIntent);
        // A single RemoteViews is applied to all the ids at once, so every instance shows the same
        // icon.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
