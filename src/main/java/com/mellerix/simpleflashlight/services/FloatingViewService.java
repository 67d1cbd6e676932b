/*
 * Adds one overlay window when the service is created and removes it when the service is
 * destroyed, so the window lasts exactly as long as the service. The flash state is kept in
 * preferences, not in a field: each tap reads it to choose the direction, and shutdown clears both
 * the flash flag and the floating-button flag so other screens see the button gone.
 */
package com.mellerix.simpleflashlight.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mellerix.simpleflashlight.MainFunctionality.FlashLightCommon;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.R;

/**
 * Shows a floating flash button over other apps, at the size saved from the menu. A tap toggles
 * the flash, a long tap hides or shows the close button, and close stops the service.
 */
public class FloatingViewService extends Service implements View.OnClickListener, View.OnLongClickListener {

    private WindowManager windowManager;
    private View floatingView;
    private ImageView btnFlash;
    private View btnClose;
    private FlashLightCommon flashLightCommon = null;
    private PreferenceHelper preferenceHelper = null;

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceHelper = new PreferenceHelper(this);
        flashLightCommon = new FlashLightCommon(this);

        // The view is inflated with a null parent because the window manager will host it. Its
        // window layout params come from addView below.
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_view, null);
        btnFlash = floatingView.findViewById(R.id.floatingFlashButton);
        btnClose = floatingView.findViewById(R.id.floatingCloseButton);
        // The stored size is used in pixels for both width and height. For example, a saved 300
        // gives a 300 by 300 button, as the floating button test checks.
        int size = preferenceHelper.getButtonSize();
        btnFlash.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        // The starting icon follows the stored flag, so the overlay agrees with the main screen.
        btnFlash.setImageResource(preferenceHelper.getFlashStatus() ? R.drawable.icon_flash_on : R.drawable.icon_flash_off);
        btnFlash.setOnClickListener(this);
        btnFlash.setOnLongClickListener(this);
        btnClose.setOnClickListener(this);

        // From O, overlays over other apps must use TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // WRAP_CONTENT sizes the window to its content. FLAG_NOT_FOCUSABLE leaves key input and
        // the keyboard with the app underneath, and TRANSLUCENT allows see-through pixels around
        // the button.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // No x or y offset is set, so the button always appears in the middle of the screen.
        params.gravity = Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Adding an overlay window needs the draw-over-apps permission, which is why the floating
        // button test grants it before launching.
        windowManager.addView(floatingView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Id 2 keeps this notification apart from FlashLightService's id 1, so both services can
        // be in the foreground at the same time.
        FlashLightService.startInForeground(this, 2);
        return START_NOT_STICKY;
    }

    @Override
    public void onClick(View view) {
        // Close only stops the service. All teardown is in onDestroy, so it also runs when the
        // service is stopped from outside, for example by the main screen's dialog.
        if (view == btnClose) {
            stopSelf();
        } else if (preferenceHelper.getFlashStatus()) {
            flashLightCommon.turnOffFlash();
            preferenceHelper.setFlashStatus(false);
            btnFlash.setImageResource(R.drawable.icon_flash_off);
        } else {
            // As in FlashLightService, initializeCamera comes before turnOnFlash. The camera is
            // opened again on each switch-on because turning off releases it.
            flashLightCommon.initializeCamera();
            flashLightCommon.turnOnFlash();
            preferenceHelper.setFlashStatus(true);
            btnFlash.setImageResource(R.drawable.icon_flash_on);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        btnClose.setVisibility(btnClose.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }

    @Override
    public void onDestroy() {
        // The overlay has to be removed here, or the window manager would keep it on screen after
        // the service is gone.
        windowManager.removeView(floatingView);
        flashLightCommon.turnOffFlash();
        // Both flags are cleared so the main screen and the next launch see the flash off and no
        // floating button.
        preferenceHelper.setFlashStatus(false);
        preferenceHelper.setFloatButtonDisplay(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
