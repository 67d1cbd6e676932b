/*
 * Covers the main screen apart from its flash button: the vibrate toggle, the more-apps panel and
 * its store links, the banner and interstitial ads, and what launching restores from stored flags.
 * Ad state is read from private fields by name. The ad test drives the lifecycle itself with an
 * ActivityController so it can pause and resume between loads.
 */
package com.mellerix.simpleflashlight;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.services.FlashLightService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own parts: vibration setting, more apps, ads and resume.
 */
public class MainActivityTest extends PhoneTestBase {

    @Test
    public void vibrateImageFlipsSettingIconAndToast() {
        MainActivity activity = launch();
        View imageVibrate = activity.findViewById(R.id.imageVibrate);
        // Vibration starts on with fresh preferences, so the first tap turns it off. The toast
        // text is checked word for word.
        assertEquals(R.drawable.icon_vibrate_on, drawableRes(imageVibrate));

        imageVibrate.performClick();
        assertFalse(new PreferenceHelper(app).isVibrate());
        assertEquals(R.drawable.icon_vibrate_off, drawableRes(imageVibrate));
        assertEquals("Vibration is Off", ShadowToast.getTextOfLatestToast());

        imageVibrate.performClick();
        assertTrue(new PreferenceHelper(app).isVibrate());
        assertEquals(R.drawable.icon_vibrate_on, drawableRes(imageVibrate));
        assertEquals("Vibration is On", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsPanelOpensStorePagesWithWebFallback() {
        MainActivity activity = launch();
        View panel = activity.findViewById(R.id.layoutMoreApps);
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.textMoreApps).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The two arrays are paired by index: each button must open the market page of the package
        // at the same position.
        int[] buttons = {R.id.btnFastStatusSaver, R.id.btnExpertPdfTools, R.id.btnAudioRecorder, R.id.btnPasswordsManager};
        String[] apps = {"com.attaartechs.statussaver", "attaartechs.pdftools", "com.attaartechs.ezyaudiorecorder", "com.attaartechs.ezypasswordmanager"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            assertEquals(Uri.parse("market://details?id=" + apps[i]), shadowOf(activity).getNextStartedActivity().getData());
        }

        // No store app: only a browser answers, so the web page opens.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + apps[0]);
        // A ResolveInfo registered for the web URI makes a browser its only handler.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that nothing resolves. The market intent therefore fails and the click falls back to the
        // web page.
        shadowApp.checkActivities(true);
        activity.findViewById(buttons[0]).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        // The close button hides the panel again.
        activity.findViewById(R.id.btnCloseMyAppsLayout).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void adsLoadAndInterstitialShowsOnFirstLoadAndOnResume() throws Exception {
        // setup runs create, start and resume, so the first-load interstitial logic has already
        // run when the checks start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        InterstitialAd interstitial = (InterstitialAd) field(activity, "mInterstitialAd");
        // After setup the start flag is true and no interstitial is waiting in the loaded state.
        assertTrue((Boolean) field(activity, "isFullScreenAdShownAfterStartApp"));
        assertFalse(interstitial.isLoaded());

        // A later load is not shown at once, only on the next resume.
        interstitial.loadAd(new AdRequest.Builder().build());
        // Idling the main looper lets the load finish before isLoaded is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isLoaded());

        final boolean[] bannerLoaded = {false};
        // Pausing before the listener is set means the banner load it records comes from the next
        // resume.
        controller.pause();
        ((AdView) activity.findViewById(R.id.adView)).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerLoaded[0] = true;
            }
        });
        controller.resume();
        ShadowLooper.idleMainLooper();
        // The resume shows the waiting interstitial, after which it no longer reads as loaded, and
        // it also loads a new banner.
        assertFalse(interstitial.isLoaded());
        assertTrue(bannerLoaded[0]);

        // Closing the shown ad loads the next one.
        ((AdListener) field(interstitial, "adListener")).onAdClosed();
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void resumeClearsStaleFloatingFlagAndRestartsStoredFlash() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(app);
        // Both flags are set before launch, so launching has to deal with a floating flag that no
        // running overlay matches.
        preferenceHelper.setFloatButtonDisplay(true);
        preferenceHelper.setFlashStatus(true);

        MainActivity activity = launch();

        // Launching clears the floating flag. The stored flash flag starts FlashLightService,
        // stays true and shows the on icon.
        assertFalse(preferenceHelper.isFloatingButtonDisplay());
        assertNotNull(service(FlashLightService.class));
        assertTrue(preferenceHelper.getFlashStatus());
        assertEquals(R.drawable.icon_flash_on, drawableRes(activity.findViewById(R.id.btnOnOffFlash)));
    }
}
