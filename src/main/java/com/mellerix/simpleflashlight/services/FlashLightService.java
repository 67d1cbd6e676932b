package com.mellerix.simpleflashlight.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mellerix.simpleflashlight.MainFunctionality.FlashLightCommon;
import com.mellerix.simpleflashlight.R;

/**
 * Holds the torch on while it runs: the camera is opened and set to torch mode when the service is
 * created, and turned off and released when it is destroyed.
 */
public class FlashLightService extends Service {

    private static final String CHANNEL_ID = "flashlight";

    private FlashLightCommon flashLightCommon = null;

    @Override
    public void onCreate() {
        super.onCreate();
        flashLightCommon = new FlashLightCommon(this);
        flashLightCommon.initializeCamera();
        flashLightCommon.turnOnFlash();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground(this, 1);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        flashLightCommon.turnOffFlash();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * From O a service started with startForegroundService must show a notification and enter the
     * foreground.
     */
    static void startInForeground(Service service, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(service, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_flash_on)
                    .setContentTitle(service.getString(R.string.id_flashlight_is_on))
                    .build();
            service.startForeground(id, notification);
        }
    }
}
