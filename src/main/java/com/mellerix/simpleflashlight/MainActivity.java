/*
 * Main screen of a flashlight app: it lights the flash by starting FlashLightService, launches a
 * floating flash button run by FloatingViewService, and links to other apps on Google Play. Two
 * flags stored through PreferenceHelper are the shared state: the flash status and whether the
 * floating button is shown. Click handlers write them together with each service start or stop,
 * and onResume reconciles them with what is actually running. While the floating button is flagged
 * as shown, the on-screen flash button only offers to stop it. Banner and interstitial ads are
 * loaded alongside these flows.
 */
package com.mellerix.simpleflashlight;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerix.simpleflashlight.Dialogs.AppInfoDialog;
import com.mellerix.simpleflashlight.MainFunctionality.AppConstants;
import com.mellerix.simpleflashlight.MainFunctionality.Common;
import com.mellerix.simpleflashlight.MainFunctionality.FlashLightCommon;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.Utils.ProtectedAppUtils;
import com.mellerix.simpleflashlight.services.FlashLightService;
import com.mellerix.simpleflashlight.services.FloatingViewService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen ad that is reloaded after every close. It is shown once on its first load after
     * start, and again on any resume where one is ready.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;

    private Context myContext = null;
    private ImageView btnCloseMyAppsView;
    private View layoutMoreApps;
    private View btnExpertPdf;
    private View btnAudioRecorder;
    private View btnPasswordsManager;
    private TextView textMoreApps;
    private ImageView btnFlashOnOff;
    private ImageView btnMenu;
    private View btnStatusSaver;
    private FlashLightCommon flashLightCommon = null;
    private View btnNew;
    private ImageView imageVibrate;

    /**
     * Set once the first loaded interstitial has been shown, so reloads that follow a close do not
     * pop up from onAdLoaded.
     */
    private boolean isFullScreenAdShownAfterStartApp = false;

    private PreferenceHelper preferenceHelper = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ads SDK is initialized before init(), which creates and loads both the banner and
        // the interstitial.
        MobileAds.initialize(this, AppConstants.ADSMOB_APP_ID);
        init();
    }

    private void init() {
        myContext = this;
        flashLightCommon = new FlashLightCommon(myContext);
        adView = findViewById(R.id.adView);
        setBannerAdListener();

        btnMenu = findViewById(R.id.btnMenu);
        preferenceHelper = new PreferenceHelper(myContext);

        final View btnLaunchFloatingButton = findViewById(R.id.btnLaunchFloatingButton);
        imageVibrate = findViewById(R.id.imageVibrate);
        btnFlashOnOff = findViewById(R.id.btnOnOffFlash);
        btnStatusSaver = findViewById(R.id.btnFastStatusSaver);
        btnFlashOnOff.measure(0, 0);

        // A stored size of 0 is treated as never saved and replaced with 200, so later reads
        // always get a positive size.
        if (preferenceHelper.getButtonSize() == 0) {
            preferenceHelper.saveButtonSize(200);
        }

        btnFlashOnOff.setOnClickListener(this);
        btnStatusSaver.setOnClickListener(this);
        btnLaunchFloatingButton.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnNew = findViewById(R.id.btnNew);
        // The new-features button always starts hidden here. Only the menu dialog's
        // onHideNewButton callback can make it visible again.
        btnNew.setVisibility(View.GONE);
        btnNew.setOnClickListener(this);

        /* My Apps Layout Views */
        textMoreApps = findViewById(R.id.textMoreApps);

        //Full Screen Ad
        mInterstitialAd = new InterstitialAd(myContext);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // setAdListener keeps only the last listener given, so the listener set further down
        // replaces this one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        btnCloseMyAppsView = findViewById(R.id.btnCloseMyAppsLayout);
        layoutMoreApps = findViewById(R.id.layoutMoreApps);
        btnExpertPdf = findViewById(R.id.btnExpertPdfTools);
        btnAudioRecorder = findViewById(R.id.btnAudioRecorder);
        btnPasswordsManager = findViewById(R.id.btnPasswordsManager);

        btnPasswordsManager.setOnClickListener(this);
        btnExpertPdf.setOnClickListener(this);
        textMoreApps.setOnClickListener(this);
        btnAudioRecorder.setOnClickListener(this);
        btnCloseMyAppsView.setOnClickListener(this);

        /* Show the My Apps layout when due, then clear the flag */
        if (preferenceHelper.isShowMyAppsAd()) {
            layoutMoreApps.setVisibility(View.VISIBLE);
            preferenceHelper.setShowMyAppsAd(false);
        } else
            layoutMoreApps.setVisibility(View.GONE);

        if (preferenceHelper.isVibrate())
            imageVibrate.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_vibrate_on));
        else
            imageVibrate.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_vibrate_off));

        imageVibrate.setOnClickListener(this);
        // Replaces the listener above. It reloads after each close and uses onAdLoaded to show the
        // first ad that loads after start.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {

                // Later loads, such as the reload after a close, are not shown here; onResume
                // shows a ready ad when the activity comes back.
                if (!isFullScreenAdShownAfterStartApp) {
                    mInterstitialAd.show();
                    isFullScreenAdShownAfterStartApp = true;
                }
            }
        });
    }

    /**
     * Checks device support, then camera permission. A missing permission triggers a request with
     * INTENT_REQUEST_CAMERA_PERMISSION.
     */
    private void flashLightButtonClick() {
        // A missing permission only starts the request, and the flash is not toggled by this call.
        // Below API 23 the camera permission is granted at install, so the inner version check
        // only guards requestPermissions.
        if (flashLightCommon.isDeviceSupported()) {
            if (Common.isCameraPermissionGranted(myContext)) {
                onOffFlashLight();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, AppConstants.INTENT_REQUEST_CAMERA_PERMISSION);
                }
            }
        } else {
            flashLightCommon.showDeviceNotSupportedDialog();
        }
    }

    private void onOffFlashLight() {
        // Does nothing while the floating button is flagged as shown. Otherwise the stored status
        // picks the direction: off turns the flash on with the on icon, and on turns it off with
        // the off icon.
        if (!preferenceHelper.isFloatingButtonDisplay()) {
            if (!preferenceHelper.getFlashStatus()) {
                turnOnFlashLight();
                btnFlashOnOff.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_flash_on));
            } else {
                turnOffFlashLight();
                btnFlashOnOff.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_flash_off));
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each clickable view registered in init() uses this activity as its listener and is
        // routed here by its id.
        switch (view.getId()) {
            case R.id.btnLaunchFloatingButton:
                // A flash lit from this screen is stopped and its flag cleared before the floating
                // button launches. If the button is already flagged as shown, the power-saver
                // intent is opened and a toast explains instead.
                if (!preferenceHelper.isFloatingButtonDisplay()) {
                    if (preferenceHelper.getFlashStatus())
                        turnOffFlashLight();
                    launchFloatingWidget();
                } else {
                    ProtectedAppUtils.startPowerSaverIntent(myContext);
                    Toast.makeText(myContext, "Floating Button is already added on screen", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnMenu:
                showBottomDialog();
                break;

            case R.id.btnNew:
                new AlertDialog.Builder(myContext)
                        .setTitle(myContext.getResources().getString(R.string.id_new_in_this_version))
                        .setMessage(myContext.getResources().getString(R.string.id__resize_floating_button_from_menu) + "\n\n" + myContext.getResources().getString(R.string.id_user_can_hide_close_button_by_long_tap_on_floating_button))
                        .setPositiveButton(myContext.getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.btnOnOffFlash:
                // When the floating button is shown, the dialog offers to stop it instead of
                // toggling the flash.
                if (!preferenceHelper.isFloatingButtonDisplay()) {
                    flashLightButtonClick();
                } else {
                    showCameraOccupiedByFloatingButtonDialog();
                }
                break;

            case R.id.btnFastStatusSaver:
                // Each store link below passes a package id to openAppLink, which handles the
                // fallback to the web page.
                openAppLink("com.attaartechs.statussaver");
                break;

            case R.id.btnCloseMyAppsLayout:
                layoutMoreApps.setVisibility(View.GONE);
                break;

            case R.id.btnExpertPdfTools:
                openAppLink("attaartechs.pdftools");
                break;

            case R.id.btnAudioRecorder:
                openAppLink("com.attaartechs.ezyaudiorecorder");
                break;

            case R.id.btnPasswordsManager:
                openAppLink("com.attaartechs.ezypasswordmanager");
                break;

            case R.id.imageVibrate:
                // The stored vibration preference is flipped and the icon and toast follow the new
                // value.
                if (preferenceHelper.isVibrate()) {
                    preferenceHelper.setVibration(false);
                    imageVibrate.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_vibrate_off));
                    Toast.makeText(myContext, "Vibration is Off", Toast.LENGTH_SHORT).show();
                } else {
                    preferenceHelper.setVibration(true);
                    imageVibrate.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_vibrate_on));
                    Toast.makeText(myContext, "Vibration is On", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.textMoreApps:
                // The more-apps panel can be reopened at any time from this link, regardless of
                // the one-launch flag.
                layoutMoreApps.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Starts FloatingViewService only when the camera permission is held and, from API 23, the
     * overlay permission too. Without camera permission it only requests that permission. Without
     * overlay permission it shows a dialog leading to settings. Below API 23 both permissions come
     * with install, so the service starts directly. The floating flag is set right after the start
     * request, not after the service confirms.
     */
    private void launchFloatingWidget() {

        if (!Common.isCameraPermissionGranted(myContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.CAMERA}, AppConstants.INTENT_REQUEST_CAMERA_PERMISSION);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Settings.canDrawOverlays(myContext)) {

                    // The power-saver intent is opened before the service start, in both branches.
                    ProtectedAppUtils.startPowerSaverIntent(myContext);
                    // This branch can hold API 26 and up, so a foreground start is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ContextCompat.startForegroundService(myContext, new Intent(myContext, FloatingViewService.class));
                    else
                        startService(new Intent(myContext, FloatingViewService.class));

                    preferenceHelper.setFloatButtonDisplay(true);
                } else {
                    showOverlayPermissionNeededDialog();
                }
            } else {

                ProtectedAppUtils.startPowerSaverIntent(myContext);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(new Intent(myContext, FloatingViewService.class));
                else
                    startService(new Intent(myContext, FloatingViewService.class));

                preferenceHelper.setFloatButtonDisplay(true);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        adView.loadAd(new AdRequest.Builder().build());

        // A stored floating flag with no running FloatingViewService is cleared here, so the
        // checks below see the real state.
        if (preferenceHelper.isFloatingButtonDisplay()) {
            if (!isServiceRunning(FloatingViewService.class))
                preferenceHelper.setFloatButtonDisplay(false);
        }

        // A stored on status with no floating button calls turnOnFlashLight again, so the light is
        // requested again after every resume. With the floating button shown only the icon is set
        // to on. An off status leaves the icon as it is.
        if (preferenceHelper.getFlashStatus() && !preferenceHelper.isFloatingButtonDisplay()) {
            turnOnFlashLight();
            btnFlashOnOff.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_flash_on));
        } else if (preferenceHelper.getFlashStatus() && preferenceHelper.isFloatingButtonDisplay()) {
            btnFlashOnOff.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_flash_on));
        }
        // An interstitial that has finished loading is shown on every resume, in addition to the
        // one shown from onAdLoaded after start.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown runs.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Opens this app's overlay permission page, with INTENT_REQUEST_SYSTEM_ALERT_WINDOW_PERMISSION.
     */
    public void requestDrawOverAppsPermission() {

        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + myContext.getPackageName())), AppConstants.INTENT_REQUEST_SYSTEM_ALERT_WINDOW_PERMISSION);
    }

    /**
     * The Yes button stops FloatingViewService, clears the floating flag and shows the flash icon
     * as off. It leaves the stored flash status unchanged.
     */
    public void showCameraOccupiedByFloatingButtonDialog() {
        final AlertDialog alert = new AlertDialog.Builder(myContext).create();
        alert.setTitle(myContext.getResources().getString(R.string.id_error));
        alert.setMessage(getString(R.string.id_flash_light_occupied_by_floating_button));
        // This two-argument overload fills the positive button slot, so Cancel takes that slot and
        // Yes goes in the negative slot below.
        alert.setButton(myContext.getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService(new Intent(myContext, FloatingViewService.class));
                btnFlashOnOff.setImageDrawable(myContext.getResources().getDrawable(R.drawable.icon_flash_off));
                preferenceHelper.setFloatButtonDisplay(false);
            }
        });
        alert.show();
    }

    /**
     * Compares each running service's class name with serviceClass's name. No match, or any
     * exception from the lookup, gives false. From API 26 getRunningServices lists only the
     * caller's own services, which covers the services this class checks.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * Each menu callback dismisses the dialog before handing off to Common. The hide-new-button
     * choice is also stored through setHideNewButton.
     */
    private void showBottomDialog() {

        final AppInfoDialog appInfoDialog = new AppInfoDialog(myContext);

        appInfoDialog.setListener(new AppInfoDialog.AppInfoListener() {
            @Override
            public void onRateUS() {
                appInfoDialog.dismiss();
                Common.openRateUsActivity(myContext);
            }

            @Override
            public void onReportBug() {
                appInfoDialog.dismiss();
                Common.openEmail(myContext, true);
            }

            @Override
            public void onRequestFeature() {
                appInfoDialog.dismiss();
                Common.openEmail(myContext, false);
            }

            @Override
            public void onShareUs() {
                appInfoDialog.dismiss();
                Common.shareApp(myContext);
            }

            @Override
            public void onHideNewButton(boolean hideNewButton) {
                // The visibility changes at once and the choice is then stored. init() still
                // starts with the button hidden on each launch.
                if (hideNewButton)
                    btnNew.setVisibility(View.GONE);
                else
                    btnNew.setVisibility(View.VISIBLE);

                preferenceHelper.setHideNewButton(hideNewButton);
            }
        });
        appInfoDialog.show();
    }


    /**
     * Go to settings dismisses the dialog before opening this app's overlay permission page;
     * Cancel only dismisses it.
     */
    public void showOverlayPermissionNeededDialog() {
        final AlertDialog alert = new AlertDialog.Builder(myContext).create();
        alert.setTitle(myContext.getString(R.string.id_permission_needed));
        alert.setMessage(myContext.getString(R.string.id_overlay_permission_needed));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, myContext.getResources().getString(R.string.id_go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                requestDrawOverAppsPermission();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, myContext.getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Every callback is empty, so a failed banner load just leaves the slot empty until the next
     * request on onResume.
     */
    private void setBannerAdListener() {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }


            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        });
    }

    /**
     * The flag is set right after the start request, so it records that the light was requested
     * rather than confirmed.
     */
    private void turnOnFlashLight() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(myContext, FlashLightService.class));
        else
            startService(new Intent(myContext, FlashLightService.class));

        preferenceHelper.setFlashStatus(true);
    }

    private void turnOffFlashLight() {
        // stopService on a service that is not running only returns false, so this can run
        // whatever the actual state is.
        stopService(new Intent(myContext, FlashLightService.class));
        preferenceHelper.setFlashStatus(false);
    }

    private void openAppLink(String packageName) {
        // An intent requesting Google Play
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // The market: scheme asks an installed store app to open the page for this package id.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task each time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles market links, fall back to the Play Store web page
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
