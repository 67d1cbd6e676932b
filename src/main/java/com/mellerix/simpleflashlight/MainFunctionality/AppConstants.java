/*
 * Shared constants: the SharedPreferences file name and the keys PreferenceHelper stores under,
 * two request codes for camera and overlay-permission results, and the app and banner identifiers
 * for mobile ads.
 */
package com.mellerix.simpleflashlight.MainFunctionality;

public interface AppConstants {
    String PREF_NAME = "FlashPrefs";
    String PREF_KEY_FLASHLIGHT_STATUS = "status";
    String PREF_KEY_PROTECTED_APP_PERMISSION = "protected_app";
    String PREF_KEY_SKIP_PROTECTED_APP = "skip_protected";
    String PREF_KEY_HIDE_NEW_BUTTON = "new_button";
    String PREF_KEY_BUTTON_SIZE = "button_size";
    String PREF_KEY_FLOATING_WIDGET_DISPLAY = "float_display";
    String PREF_KEY_VIBRATION = "vibration";
    String PREF_SHOW_MY_APPS_AD = "my_apps";
    int INTENT_REQUEST_CAMERA_PERMISSION = 11;
    int INTENT_REQUEST_SYSTEM_ALERT_WINDOW_PERMISSION = 12;

    String ADSMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    String ADSMOB_MAIN_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";


}
