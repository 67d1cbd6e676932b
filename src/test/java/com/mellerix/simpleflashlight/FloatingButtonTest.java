/*
 * Follows the floating button from the main screen's launch button through FloatingViewService's
 * overlay: taps, long taps and teardown. It also checks the dialogs shown when the overlay is
 * already up or the overlay permission is missing. The overlay is found by scanning the shadow
 * window manager's views for the flash button id, so a null result means the window was removed.
 */
package com.mellerix.simpleflashlight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.services.FloatingViewService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating flash button, from the launch button through FloatingViewService.
 */
public class FloatingButtonTest extends PhoneTestBase {

    /**
     * Built at construction on the same application the app uses, so it reads every flag that the
     * activity and the service write.
     */
    private final PreferenceHelper preferenceHelper = new PreferenceHelper(RuntimeEnvironment.getApplication());

    /** The floating button's window, or null when none is shown. */
    private View overlay() {
        // A window counts as the overlay only if it contains the floating flash button. The close
        // button is looked up inside the same window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.floatingFlashButton) != null) return view;
        }
        return null;
    }

    private MainActivity launchFloatingButton() {
        // The permission is granted first. Without it the launch tap shows the settings dialog
        // instead, as the last test checks.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        activity.findViewById(R.id.btnLaunchFloatingButton).performClick();
        runServices();
        return activity;
    }

    @Test
    public void floatingButtonTogglesFlashAndHidesClose() {
        // Saved before launch, because the service reads the size only in onCreate.
        preferenceHelper.saveButtonSize(300);
        launchFloatingButton();
        assertTrue(preferenceHelper.isFloatingButtonDisplay());
        View flash = overlay().findViewById(R.id.floatingFlashButton);
        View close = overlay().findViewById(R.id.floatingCloseButton);
        assertEquals(300, flash.getLayoutParams().width);
        assertEquals(300, flash.getLayoutParams().height);

        // Overlay taps run straight through the service's listener, so no runServices is needed
        // between them.
        flash.performClick();
        assertTrue(preferenceHelper.getFlashStatus());
        assertEquals(R.drawable.icon_flash_on, drawableRes(flash));
        flash.performClick();
        assertFalse(preferenceHelper.getFlashStatus());
        assertEquals(R.drawable.icon_flash_off, drawableRes(flash));

        // The first long tap hides the close button and the second shows it again.
        flash.performLongClick();
        assertEquals(View.GONE, close.getVisibility());
        flash.performLongClick();
        assertEquals(View.VISIBLE, close.getVisibility());

        // The flash is turned on before closing, so the checks below show that onDestroy switches
        // it off and clears the flag.
        flash.performClick();
        close.performClick();
        runServices();
        assertNull(service(FloatingViewService.class));
        assertNull(overlay());
        assertFalse(preferenceHelper.getFlashStatus());
        assertFalse(preferenceHelper.isFloatingButtonDisplay());
    }

    /**
     * With the overlay up, a second launch tap shows only a toast. The main flash button instead
     * asks whether to close the overlay, and the dialog's negative button does the closing.
     */
    @Test
    public void mainButtonOffersToCloseShownFloatingButton() {
        MainActivity activity = launchFloatingButton();
        activity.findViewById(R.id.btnLaunchFloatingButton).performClick();
        assertEquals("Floating Button is already added on screen", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnOnOffFlash).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.id_flash_light_occupied_by_floating_button), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runServices();
        assertNull(service(FloatingViewService.class));
        assertNull(overlay());
        assertFalse(preferenceHelper.isFloatingButtonDisplay());
        // Once the overlay is closed, the main button must show the off icon.
        assertEquals(R.drawable.icon_flash_off, drawableRes(activity.findViewById(R.id.btnOnOffFlash)));
    }

    /**
     * Overlay permission is not granted in this test, so the launch tap must not start the
     * service. The dialog's positive button must open the overlay settings page.
     */
    @Test
    public void withoutOverlayPermissionGoToSettingsOpensPermissionPage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnLaunchFloatingButton).performClick();
        runServices();
        assertNull(service(FloatingViewService.class));
        assertFalse(preferenceHelper.isFloatingButtonDisplay());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The package URI opens the settings page for this app rather than the whole list.
        assertEquals(Uri.parse("package:" + app.getPackageName()), intent.getData());
    }
}
