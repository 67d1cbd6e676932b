/*
 * Toggles the flashlight from a home-screen widget broadcast. Each broadcast flips the flash flag
 * stored through PreferenceHelper and starts or stops FlashLightService to match. It then pushes
 * the matching on or off icon to the FloatingFlashlight widget. The flag is the same preference
 * MainActivity reads and writes, so both see one flash state.
 */
package com.mellerix.simpleflashlight;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mellerix.simpleflashlight.MainFunctionality.Common;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.Widget.FloatingFlashlight;
import com.mellerix.simpleflashlight.services.FlashLightService;

public class FlashlightWidgetReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime permission exists only from API 23, so older devices skip this check.
            // Without the permission the broadcast changes nothing: not the flag, not the service
            // and not the icon.
            if (!Common.isCameraPermissionGranted(context)) {
                Toast.makeText(context, "Please Grant Camera Permission to Floating Widget App",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        PreferenceHelper preferenceHelper = new PreferenceHelper(context.getApplicationContext());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.floating_flashlight);

        // The flag is read before it is written. A stored true leads to a stop and false, and a
        // stored false leads to a start and true.
        if(preferenceHelper.getFlashStatus())
        {
            context.stopService(new Intent(context.getApplicationContext(), FlashLightService.class));
            preferenceHelper.setFlashStatus(false);
        }
        else
        {
            // API 26 and up go through startForegroundService, which the platform requires for
            // starting a service while the app is in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(new Intent(context.getApplicationContext(), FlashLightService.class));
            else
                context.startService(new Intent(context.getApplicationContext(), FlashLightService.class));

            preferenceHelper.setFlashStatus(true);
        }

        // The icon follows the flag just written rather than the service, so it shows on as soon
        // as the start has been requested.
        if(preferenceHelper.getFlashStatus())
            remoteViews.setImageViewResource(R.id.btnFloatingFlash, R.drawable.icon_flash_on);
        else
            remoteViews.setImageViewResource(R.id.btnFloatingFlash, R.drawable.icon_flash_off);

        // Updating by ComponentName applies these views to every placed instance of the
        // FloatingFlashlight widget at once.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Define the current widget component
        ComponentName widgetComponent = new ComponentName(context,
                FloatingFlashlight.class);

        //Run the update method present in the widget manager
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
    }
}
