/*
 * Places a FloatingFlashlight widget, taps its flash button, runs the resulting services and
 * checks three things: FlashLightService, the stored flash status and the button icon. One test
 * toggles the flash on and then off. The other revokes CAMERA first and expects only a toast, with
 * nothing started or changed.
 */
package com.mellerix.simpleflashlight;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;

import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.Widget.FloatingFlashlight;
import com.mellerix.simpleflashlight.services.FlashLightService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget's button toggles FlashLightService through FlashlightWidgetReceiver.
 */
@Config(shadows = WidgetTest.ShadowProviderUpdate.class)
public class WidgetTest extends PhoneTestBase {

    /**
     * Robolectric's widget manager updates widgets by id only; a phone also updates every widget of
     * a provider, as FlashlightWidgetReceiver asks.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdate extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based overload with every id of that provider. This is how the
            // placed widget's views receive updates sent to the provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private View placeWidgetButton() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The view tree from getViewFor is the one updates are applied to, so the icon checks read
        // the current state.
        int id = widgets.createWidget(FloatingFlashlight.class, R.layout.floating_flashlight);
        return widgets.getViewFor(id).findViewById(R.id.btnFloatingFlash);
    }

    @Test
    public void widgetTapTogglesFlashAndIcon() {
        View button = placeWidgetButton();
        PreferenceHelper preferenceHelper = new PreferenceHelper(app);
        // Before any tap the button shows the off icon.
        assertEquals(R.drawable.icon_flash_off, drawableRes(button));

        button.performClick();
        // The tap's effect on services appears only once runServices creates and starts
        // FlashLightService.
        runServices();
        assertNotNull(service(FlashLightService.class));
        assertTrue(preferenceHelper.getFlashStatus());
        // The new icon arrives through the provider-wide update shadowed above.
        assertEquals(R.drawable.icon_flash_on, drawableRes(button));

        button.performClick();
        runServices();
        // runServices destroyed the service after a stop or self-stop, so service() returns null.
        assertNull(service(FlashLightService.class));
        assertFalse(preferenceHelper.getFlashStatus());
        assertEquals(R.drawable.icon_flash_off, drawableRes(button));
    }

    @Test
    public void widgetTapWithoutCameraPermissionOnlyToasts() {
        // This reverses setUpPhone's grant and must come before the tap.
        shadowApp.denyPermissions(Manifest.permission.CAMERA);
        View button = placeWidgetButton();
        button.performClick();
        runServices();
        assertEquals("Please Grant Camera Permission to Floating Widget App", ShadowToast.getTextOfLatestToast());
        assertNull(service(FlashLightService.class));
        assertFalse(new PreferenceHelper(app).getFlashStatus());
        // Without the permission the icon stays off.
        assertEquals(R.drawable.icon_flash_off, drawableRes(button));
    }
}
