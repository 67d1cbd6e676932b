/*
 * Asks the user, at most once per call, to allow the app in the device maker's protected-apps or
 * power-saving settings. Candidate intents come from Common.getPowerManagerIntent, and the first
 * one that resolves to an activity gets a dialog. That dialog has a "do not show again" checkbox
 * and a button that launches the intent. If no intent resolves, the skip flag is stored, so later
 * calls return at once.
 */
package com.mellerix.simpleflashlight.Utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import com.mellerix.simpleflashlight.MainFunctionality.Common;
import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.R;

import java.util.ArrayList;
import java.util.List;

public class ProtectedAppUtils {

    /**
     * Static, and replaced on every call; the checkbox listener reads it when the box is toggled,
     * so it writes through the helper from the latest call.
     */
    private static PreferenceHelper preferenceHelper;

    public static void startPowerSaverIntent(final Context context) {
        preferenceHelper = new PreferenceHelper(context);
        if (!preferenceHelper.isSkipProtectedAppCheck()) {
            final ArrayList<Intent> myPowerManagerIntents = Common.getPowerManagerIntent(context);
            boolean bShowDialog = false;
            for (final Intent intent : myPowerManagerIntents) {
                // Intents that no installed activity can handle are passed over, so the settings
                // button never points at an unresolvable screen.
                if (isCallable(context, intent)) {
                    bShowDialog = true;
                    AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(context);
                    dontShowAgain.setText(R.string.id_do_not_show_again);
                    dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // The flag is written on each toggle, not when the dialog closes.
                            // Checking the box then pressing Cancel still suppresses later
                            // prompts, and unchecking it stores false again.
                            preferenceHelper.setSkipProtectedAppCheck(isChecked);
                        }
                    });
                    new AlertDialog.Builder(context)
                            .setTitle(Build.MANUFACTURER + " Protected Apps")
                            .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", context.getResources()
                                    .getString(R.string.app_name)))
                            .setView(dontShowAgain)
                            .setPositiveButton(context.getResources().getString(R.string.id_go_to_settings), new DialogInterface.OnClickListener() {
                                @SuppressLint("InlinedApi")
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // startActivity can still throw, for example when the target
                                    // activity is not exported, so failures are shown in an error
                                    // dialog instead of crashing.
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getResources().getString(R.string.id_error))
                                                .setMessage(context.getResources().getString(R.string.id_unable_to_open_settings))
                                                .setPositiveButton(context.getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    // Stops at the first resolvable intent, so only one dialog appears even when
                    // several match.
                    break;
                }
            }
            // With no resolvable intent on this device the prompt would never appear, so skipping
            // is stored permanently; when a dialog was shown, only the checkbox changes the flag.
            if (!bShowDialog) {
                preferenceHelper.setSkipProtectedAppCheck(true);
            }
        }
    }

    /**
     * Uses MATCH_DEFAULT_ONLY so that only activities accepting CATEGORY_DEFAULT count, which are
     * the ones startActivity can reach for an implicit intent; an empty result gives false.
     */
    private static boolean isCallable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
