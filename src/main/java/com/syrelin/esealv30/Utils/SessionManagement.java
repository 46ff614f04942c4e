package com.syrelin.esealv30.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syrelin.esealv30.LoginActivity;

import java.util.HashMap;

public class SessionManagement {

    // Shared preferences file name
    public static final String PREF_NAME = "eSeal";


    // All Shared Preferences Keys
    private static final String IS_SIGNED_IN = "IsSignedIn";

    // Port id (public to access from outside)
    public static final String PORT_ID = "port_id";

    // Shared Preferences reference
    public SharedPreferences pref;

    // Editor reference for Shared preferences
    public SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // Constructor
    @SuppressLint("CommitPrefEdits")
    public SessionManagement(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, 0);
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String data_port_id) {
        // Storing login value as TRUE
        editor.putBoolean(IS_SIGNED_IN, true);

        // Storing port id in pref
        editor.putString(PORT_ID, data_port_id);

        // commit changes
        editor.commit();
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // port id
        user.put(PORT_ID, pref.getString(PORT_ID, null));


        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        _context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State

    public boolean isSignedIn(){
        return pref.getBoolean(IS_SIGNED_IN, false);
    }
}
