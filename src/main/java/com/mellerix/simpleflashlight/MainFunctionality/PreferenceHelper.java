/*
 * Typed getters and setters over a single private SharedPreferences file named by PREF_NAME. Each
 * setter commits at once and synchronously, so a value written here can be read straight back by
 * another PreferenceHelper instance. When a key is missing, every boolean defaults to false except
 * vibration, and the button size defaults to 0.
 */
package com.mellerix.simpleflashlight.MainFunctionality;

import android.content.Context;
import android.content.SharedPreferences;

import static com.mellerix.simpleflashlight.MainFunctionality.AppConstants.*;

public class PreferenceHelper {

    private Context myContext = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;

    public PreferenceHelper(Context context) {
        this.myContext = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is created and reused by every setter; each commit writes the value put just
        // before it.
        prefEditor = sharedPreferences.edit();
    }

    public void setFlashStatus(boolean status) {
        prefEditor.putBoolean(PREF_KEY_FLASHLIGHT_STATUS, status).commit();
    }

    public boolean getFlashStatus() {
        return sharedPreferences.getBoolean(PREF_KEY_FLASHLIGHT_STATUS, false);
    }

    public void setFloatButtonDisplay(boolean status) {
        prefEditor.putBoolean(PREF_KEY_FLOATING_WIDGET_DISPLAY, status).commit();
    }

    public boolean isFloatingButtonDisplay() {
        return sharedPreferences.getBoolean(PREF_KEY_FLOATING_WIDGET_DISPLAY, false);
    }

    public void setIsAppProtected(boolean status) {
        prefEditor.putBoolean(PREF_KEY_PROTECTED_APP_PERMISSION, status).commit();
    }

    public void setVibration(boolean status) {
        prefEditor.putBoolean(PREF_KEY_VIBRATION, status).commit();
    }

    public void setShowMyAppsAd(boolean status) {
        prefEditor.putBoolean(PREF_SHOW_MY_APPS_AD, status).commit();
    }

    public boolean isAppProtected() {
        return sharedPreferences.getBoolean(PREF_KEY_PROTECTED_APP_PERMISSION, false);
    }

    public boolean isVibrate() {
        // Defaults to true, so vibration stays on until the user turns it off.
        return sharedPreferences.getBoolean(PREF_KEY_VIBRATION, true);
    }
    public boolean isShowMyAppsAd() {
        return sharedPreferences.getBoolean(PREF_SHOW_MY_APPS_AD, false);
    }
    public void setSkipProtectedAppCheck(boolean status) {
        prefEditor.putBoolean(PREF_KEY_SKIP_PROTECTED_APP, status).commit();
    }

    public boolean isSkipProtectedAppCheck() {
        return sharedPreferences.getBoolean(PREF_KEY_SKIP_PROTECTED_APP, false);
    }

    public void setHideNewButton(boolean status) {
        prefEditor.putBoolean(PREF_KEY_HIDE_NEW_BUTTON, status).commit();
    }

    public boolean getHideNewButton() {
        return sharedPreferences.getBoolean(PREF_KEY_HIDE_NEW_BUTTON, false);
    }

    public void saveButtonSize(int size) {
        prefEditor.putInt(PREF_KEY_BUTTON_SIZE, size).commit();
    }

    public int getButtonSize() {
        // Returns 0 when no size was saved; AppInfoDialog applies this value directly to its
        // preview.
        return sharedPreferences.getInt(PREF_KEY_BUTTON_SIZE, 0);
    }
}
