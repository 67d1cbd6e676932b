/*
 * Drives the main screen's flash button under Robolectric and checks the camera, flag, icon,
 * vibration and service that result. Each click is followed by runServices before the checks,
 * because the torch is held by FlashLightService. The camera is read out of that service by
 * reflection. The @Config shadows swap in a camera that fails, for a single test.
 */
package com.mellerix.simpleflashlight;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;

import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.services.FlashLightService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main flash button, through FlashLightService and the camera.
 */
public class FlashlightTest extends PhoneTestBase {

    private Camera camera() throws Exception {
        // Reads private fields by name, flashLightCommon and then mcamera, so renaming either
        // field breaks these tests at run time rather than at compile time.
        return (Camera) field(field(service(FlashLightService.class), "flashLightCommon"), "mcamera");
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void flashButtonTurnsTorchOnAndOff() throws Exception {
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.btnOnOffFlash);
        PreferenceHelper preferenceHelper = new PreferenceHelper(app);

        // After the first click the camera must be in torch mode with the preview running, the
        // flag saved, the icon switched, a vibration running and the service in the foreground.
        button.performClick();
        runServices();
        Camera camera = camera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(preferenceHelper.getFlashStatus());
        assertEquals(R.drawable.icon_flash_on, drawableRes(button));
        assertTrue(shadowOf(vibrator()).isVibrating());
        // A foreground notification shows that onStartCommand reached startInForeground.
        assertTrue(shadowOf(service(FlashLightService.class)).getLastForegroundNotification() != null);

        button.performClick();
        runServices();
        // The second click must stop the service, and the camera object captured above must be
        // released.
        assertNull(service(FlashLightService.class));
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(preferenceHelper.getFlashStatus());
        assertEquals(R.drawable.icon_flash_off, drawableRes(button));
    }

    /** A camera whose preview can't be stopped. */
    @Implements(Camera.class)
    public static class ShadowStuckCamera extends ShadowCamera {
        /**
         * stopPreview throws here, so turning the flash off fails partway through.
         */
        @Implementation
        protected void stopPreview() {
            throw new RuntimeException("stopPreview failed");
        }
    }

    /**
     * Even when stopping the preview throws, the same camera object must end up released.
     */
    @Test
    @Config(shadows = ShadowStuckCamera.class)
    public void cameraIsReleasedWhenTurningOffFails() throws Exception {
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.btnOnOffFlash);
        button.performClick();
        runServices();
        Camera camera = camera();

        button.performClick();
        runServices();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * With vibration turned off the flash still turns on, so the setting controls only the buzz.
     */
    @Test
    public void noVibrationWhenSettingIsOff() {
        new PreferenceHelper(app).setVibration(false);
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOnOffFlash).performClick();
        runServices();
        assertTrue(new PreferenceHelper(app).getFlashStatus());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void deviceWithoutFlashShowsNotSupportedDialog() {
        // Reports no camera flash, so the click must show the not-supported dialog and never start
        // the service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOnOffFlash).performClick();
        runServices();
        assertEquals(app.getString(R.string.id_device_not_supported),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(service(FlashLightService.class));
    }

    @Test
    public void missingCameraPermissionIsRequested() {
        shadowApp.denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOnOffFlash).performClick();
        runServices();
        // 11 is the request code the camera permission request must use, and this check ties the
        // test to it.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(service(FlashLightService.class));
        // After the denial no service runs and the flag stays false.
        assertFalse(new PreferenceHelper(app).getFlashStatus());
    }
}
