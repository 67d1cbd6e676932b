/*
 * Holds only static, stateless helpers: each method works from the Context it is given, and the
 * one shared data is the read-only table of power-manager screens, which is turned into intents on
 * request. The rate and share helpers both build the web store address through getStoreLink, so
 * the fallback page and the shared link are the same address.
 */
package com.mellerix.simpleflashlight.MainFunctionality;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;

import com.mellerix.simpleflashlight.R;

import java.util.ArrayList;

/**
 * Static helpers shared by the screen, the widget receiver and the flashlight: permission check,
 * vibration, the OEM power-manager screens and the store, mail and share intents.
 */
public class Common {

    /**
     * Package and activity of the known OEM auto-start, protected-apps and battery screens.
     */
    private static final String[][] POWER_MANAGER_COMPONENTS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"}
    };

    /**
     * Any result other than PERMISSION_GRANTED, such as a denial, reads as false.
     */
    public static boolean isCameraPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives one 100 ms pulse and reads no vibration setting, so whether to buzz is the caller's
     * decision.
     */
    public static void Vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService returns null when the device has no such service, and then the call
        // does nothing.
        if (vibrator == null)
            return;
        // From O the vibrate call that takes a plain duration is deprecated in favour of
        // VibrationEffect. Both branches give the same 100 ms pulse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(100);
    }

    /**
     * Builds one explicit intent per table row, in table order, and checks none of them. A caller
     * has to confirm that an intent resolves before starting it, since starting an unresolvable
     * intent throws ActivityNotFoundException.
     */
    public static ArrayList<Intent> getPowerManagerIntent(Context context) {
        ArrayList<Intent> intents = new ArrayList<>();
        for (String[] component : POWER_MANAGER_COMPONENTS) {
            // Index 0 of a row is the package and index 1 the activity class. Each row gets a new
            // Intent, so the entries in the list are independent of each other.
            intents.add(new Intent().setComponent(new ComponentName(component[0], component[1])));
        }
        return intents;
    }

    /**
     * Tries the market scheme first, then falls back to the web store page.
     */
    public static void openRateUsActivity(Context context) {
        try {
            // The market scheme is answered only when a store app is installed. Otherwise
            // startActivity throws ActivityNotFoundException and the catch opens the web page. A
            // failure in the fallback is not caught and reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink(context))));
        }
    }

    /**
     * No address is known, so the user picks the recipient; the subject tells a bug report from a
     * feature request.
     */
    public static void openEmail(Context context, boolean bug) {
        // ACTION_SENDTO with a bare mailto URI limits the choice to mail apps, whereas ACTION_SEND
        // would also offer any app that shares text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The subject is the app name followed by " - Bug Report" when bug is true, and by " -
        // Feature Request" otherwise.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + (bug ? " - Bug Report" : " - Feature Request"));
        // The chooser always shows the picker, titled by the matching string. The mail intent
        // travels inside it as EXTRA_INTENT, which is where the menu test reads it back.
        context.startActivity(Intent.createChooser(intent, context.getString(bug ? R.string.id_report_bug : R.string.id_request_feature)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is the web store address rather than the market scheme, so it also opens
        // on devices without a store app.
        intent.putExtra(Intent.EXTRA_TEXT, getStoreLink(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.id_share_us)));
    }

    /**
     * The address is built from the running package name, so each package links to its own
     * listing.
     */
    private static String getStoreLink(Context context) {
        return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
