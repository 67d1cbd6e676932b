/*
 * Gives Robolectric tests a phone with a camera flash and the CAMERA permission, and runs the
 * app's services as a device would. The services map is the shared state. runServices fills it
 * from start requests and empties it on stops and self-stops. It then copies what remains into
 * ActivityManager's running-service list, and service() reads the map. Tests must call runServices
 * after any action that may start or stop a service, because nothing drives service lifecycles
 * otherwise.
 */
package com.mellerix.simpleflashlight;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric plays the phone: these helpers start the app from the launcher's intent and run the
 * services it starts and stops, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {

    protected Application app;
    protected ShadowApplication shadowApp;
    /**
     * Keyed by fully qualified class name, with one controller per class. A repeated start of the
     * same service reuses the created instance and only delivers another start command.
     */
    protected final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Tests of the denied path must call denyPermissions themselves, because every test starts
        // with CAMERA granted here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowApp.grantPermissions(Manifest.permission.CAMERA);
    }

    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through creation and resume, so any service it starts is
        // already queued when runServices drains the queue.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runServices();
        return activity;
    }

    /**
     * Lets the main looper run, then creates and starts each service the app started, destroys each one stopped by the app or by
     * itself, and reports the running ones to ActivityManager.
     */
    protected void runServices() {
        // Posted main-looper work runs first, since it may start or stop services before the
        // queues are read.
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    // asSubclass fails with ClassCastException if the named class is not a
                    // Service, and create() runs onCreate once per class.
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            // Flags are 0 and startId is 1 on every call, so startId never grows across repeated
            // starts.
            controller.startCommand(0, 1);
        }
        // Stops are handled after starts, so a service started and stopped within one call ends
        // destroyed.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            // A stop for a service that was never created is ignored.
            if (controller != null) controller.destroy();
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // The keys are copied because the loop removes entries from the map.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            } else {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                running.add(info);
            }
        }
        // setServices replaces the list, so getRunningServices reports exactly the services left
        // in the map.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    protected static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not inherited ones; a
        // missing name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static int drawableRes(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    protected Service service(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        // Returns null when no service of that class is in the map.
        return controller == null ? null : controller.get();
    }
}
