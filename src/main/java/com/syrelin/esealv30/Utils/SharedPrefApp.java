package com.syrelin.esealv30.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device details kept across starts: the Wi-Fi MAC address saved on the first run and the flag
 * that says it was saved. They live in their own preferences file, so logging out keeps them.
 */
public class SharedPrefApp {

    private static final String PREF_NAME = "eSealDevice";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String IS_LOGGED_IN = "is_logged_in";
    private static SharedPrefApp instance;

    public static synchronized SharedPrefApp getInstance() {
        if (instance == null) {
            instance = new SharedPrefApp();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void savedetails(Context context, String macAddress) {
        prefs(context).edit().putString(MAC_ADDRESS, macAddress).commit();
    }

    /**
     * Gives the saved MAC address, or an empty string before one is saved.
     */
    public String getdetails(Context context) {
        return prefs(context).getString(MAC_ADDRESS, "");
    }

    public void saveISLogged_IN(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(IS_LOGGED_IN, loggedIn).commit();
    }

    public boolean getISLogged_IN(Context context) {
        return prefs(context).getBoolean(IS_LOGGED_IN, false);
    }
}
