/*
 * Checks the menu sheet on the main screen and the protected-apps prompt shown when the floating
 * button is launched. openMenu takes the latest dialog as the sheet, and tap opens a new sheet for
 * each button. Both helpers need the activity field, which each test sets with launch first. The
 * size test walks the resize buttons up to their limits, and the prompt tests register, or leave
 * out, a resolvable power-manager screen to choose which path runs.
 */
package com.mellerix.simpleflashlight;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.mellerix.simpleflashlight.Dialogs.AppInfoDialog;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu sheet and the protected-apps prompt.
 */
public class MenuTest extends PhoneTestBase {

    private MainActivity activity;

    private AppInfoDialog openMenu() {
        activity.findViewById(R.id.btnMenu).performClick();
        // The cast fails if the latest dialog is not the menu sheet.
        AppInfoDialog dialog = (AppInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps a sheet button: the sheet closes and the intent it started is returned. */
    private Intent tap(int buttonId) {
        AppInfoDialog dialog = openMenu();
        dialog.findViewById(buttonId).performClick();
        // Each sheet button must close the sheet as well as start its intent.
        assertFalse(dialog.isShowing());
        // The mail and share links start a chooser, so callers unwrap EXTRA_INTENT to reach the
        // intent inside it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuLinksStartTheirIntents() {
        activity = launch();
        // checkActivities is off in this test, so the market intent is started without resolving
        // and the web fallback is not reached.
        assertEquals(Uri.parse("market://details?id=com.mellerix.simpleflashlight"), tap(R.id.btnRateUs).getData());

        Intent bug = tap(R.id.btnReportBug).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, bug.getAction());
        assertTrue(bug.getStringExtra(Intent.EXTRA_SUBJECT).contains("Bug"));
        Intent feature = tap(R.id.btnRequestFeature).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(feature.getStringExtra(Intent.EXTRA_SUBJECT).contains("Feature"));

        Intent share = tap(R.id.btnShareUs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.mellerix.simpleflashlight"));

        openMenu().findViewById(R.id.btnNewInThisRelease).performClick();
        assertEquals(app.getString(R.string.id_new_in_this_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void resizeButtonsStepByFiveWithinBoundsAndSaveSize() {
        activity = launch();
        PreferenceHelper preferenceHelper = new PreferenceHelper(app);
        AppInfoDialog dialog = openMenu();
        dialog.findViewById(R.id.btnIncreaseSize).performClick();
        // From the default of 200, one increase gives 205, and the preview image grows with it.
        assertEquals(205, dialog.findViewById(R.id.imageResize).getLayoutParams().width);
        assertEquals(205, preferenceHelper.getButtonSize());
        dialog.findViewById(R.id.btnDecreaseSize).performClick();
        dialog.findViewById(R.id.btnDecreaseSize).performClick();
        // Two decreases from 205 give 195, and the saved size follows each step.
        assertEquals(195, dialog.findViewById(R.id.imageResize).getLayoutParams().height);
        assertEquals(195, preferenceHelper.getButtonSize());
        dialog.dismiss();

        // At 500 an increase is refused and the size stays 500.
        preferenceHelper.saveButtonSize(500);
        dialog = openMenu();
        dialog.findViewById(R.id.btnIncreaseSize).performClick();
        assertEquals(500, preferenceHelper.getButtonSize());
        dialog.dismiss();

        // At 120 a decrease is refused and the size stays 120.
        preferenceHelper.saveButtonSize(120);
        openMenu().findViewById(R.id.btnDecreaseSize).performClick();
        assertEquals(120, preferenceHelper.getButtonSize());
    }

    @Test
    public void protectedAppsPromptOpensFirstResolvableScreen() {
        // Only the fourth row of the power-manager table is made resolvable, so the earlier rows
        // fail and the prompt must move on to this one.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.huawei.systemmanager";
        info.activityInfo.name = "com.huawei.systemmanager.optimize.process.ProtectActivity";
        Intent protect = new Intent().setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(protect, info);
        // The overlay permission is granted so the launch tap gets as far as the protected-apps
        // check.
        ShadowSettings.setCanDrawOverlays(true);
        activity = launch();
        activity.findViewById(R.id.btnLaunchFloatingButton).performClick();
        runServices();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getTitle().toString().endsWith("Protected Apps"));
        ((CheckBox) shadowOf(prompt).getView()).setChecked(true);
        assertTrue(new PreferenceHelper(app).isSkipProtectedAppCheck());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        // The started intent must target exactly the registered component.
        assertEquals(protect.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * When no table row resolves, the launch sets the skip flag and shows no prompt, so later
     * launches skip the check.
     */
    @Test
    public void protectedAppsPromptIsSkippedForGoodWhenNoScreenResolves() {
        ShadowSettings.setCanDrawOverlays(true);
        activity = launch();
        activity.findViewById(R.id.btnLaunchFloatingButton).performClick();
        assertTrue(new PreferenceHelper(app).isSkipProtectedAppCheck());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
