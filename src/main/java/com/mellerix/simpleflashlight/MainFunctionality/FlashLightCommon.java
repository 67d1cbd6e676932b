/*
 * Drives the flashlight through the legacy android.hardware.Camera API. initializeCamera opens the
 * camera and reads its parameters. turnOnFlash sets torch mode and starts a preview on an
 * off-screen texture. turnOffFlash switches the torch off and releases the camera, so
 * initializeCamera has to run again before the next turnOnFlash. Both switches vibrate when the
 * vibration preference is on, and every failure is shown as a toast.
 */
package com.mellerix.simpleflashlight.MainFunctionality;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.mellerix.simpleflashlight.R;

import java.io.IOException;

public class FlashLightCommon {

    private Context myContext = null;
    private Camera mcamera;
    private Camera.Parameters fparams;
    private PreferenceHelper preferenceHelper;

    public FlashLightCommon(Context context) {
        this.myContext = context;
        preferenceHelper = new PreferenceHelper(myContext);
    }

    public boolean isDeviceSupported() {
        // Asks the package manager whether the device declares a camera flash; this does not open
        // the camera.
        return myContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void showDeviceNotSupportedDialog() {
        final AlertDialog alert = new AlertDialog.Builder(myContext).create();
        alert.setTitle(myContext.getResources().getString(R.string.id_error));
        alert.setMessage(myContext.getResources().getString(R.string.id_device_not_supported));
        alert.setButton(myContext.getString(R.string.id_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    public boolean turnOnFlash() {
        // False when initializeCamera was never called, when it failed, or after turnOffFlash
        // released the camera: fparams keeps its old value, but mcamera is null by then.
        if (mcamera == null || fparams == null) {
            return false;
        }
        try {
            // The parameters are read again from the camera instead of reusing the cached copy, so
            // only the flash mode changes.
            fparams = mcamera.getParameters();
            fparams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mcamera.setParameters(fparams);
            try {
                // Gives the preview a target surface without any on-screen view; if attaching it
                // fails, the error is only shown and the method goes on to start the preview.
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                mcamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // The vibration happens before startPreview, so a failing startPreview still vibrates
            // and then returns false.
            if (preferenceHelper.isVibrate())
                Common.Vibrate(myContext);
            mcamera.startPreview();
        } catch (Exception e) {
            // The camera is kept open here, unlike in turnOffFlash, so a later turnOnFlash can try
            // again.
            Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns false on every path. The camera is released and cleared, also when turning the flash
     * off fails, so another component can open it.
     */
    public boolean turnOffFlash() {
        try {
            if (mcamera == null || fparams == null) {
                return false;
            }

            fparams = mcamera.getParameters();
            fparams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mcamera.setParameters(fparams);
            mcamera.stopPreview();
            mcamera.release();
            mcamera = null;
            // Vibration runs only after the camera was released without error; on the error path
            // it is skipped.
            if (preferenceHelper.isVibrate())
                Common.Vibrate(myContext);
        } catch (Exception e) {
            releaseCamera();
            Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Does nothing while a camera is already held. If opening or reading its parameters fails,
     * mcamera stays null and both flash calls return false.
     */
    public void initializeCamera() {
        if (mcamera == null) {
            try {
                // If the device has no back-facing camera, Camera.open returns null and the next
                // getParameters call throws a NullPointerException. That is a RuntimeException, so
                // the catch below handles it too.
                mcamera = Camera.open();
                fparams = mcamera.getParameters();
            } catch (RuntimeException exception) {
                releaseCamera();
                Log.e("Camera Error. Failed ", exception.getMessage());
                Toast.makeText(myContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets go of a camera still held after a failed call, so another component can open it.
     */
    private void releaseCamera() {
        if (mcamera != null) {
            mcamera.release();
            mcamera = null;
        }
    }
}
