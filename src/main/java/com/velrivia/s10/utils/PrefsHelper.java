package com.velrivia.s10.utils;

import android.content.Context;
import android.content.SharedPreferences;

//It helps to encapsulate data storing operations in shared preferences
public class PrefsHelper {

    //Shared preference variable
    private final SharedPreferences preferences;

    //Singleton pattern implementation
    private static PrefsHelper prefsHelper;

    //Instantiate in Shared Preferences
    private PrefsHelper(Context context) {
        // Every key of this helper lives in the private "MyPref" file.
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance; the context of later calls is ignored. The check is not
     * synchronized.
     */
    public static PrefsHelper getInstance(Context context) {
        if (prefsHelper == null) {
            prefsHelper = new PrefsHelper(context);
        }
        return prefsHelper;
    }

    //Clear all data from shared preferences
    public void clearAll() {
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

    }

    public void setString(String key, String value) {
        if (preferences != null) {
            // apply updates memory at once and writes to disk in the background.
            preferences.edit().putString(key, value).apply();
        }
    }

    public void setBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
    /**
     * Same as setBoolean with the fixed key "SyncCheck".
     */
    public void setSyncCheck(boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean("SyncCheck", value).apply();
        }
    }
    public boolean getBoolean(String key){
        // A missing key reads as false.
        return preferences.getBoolean(key,false);
    }

    //getting string from shared preferences
    public String getString(String key) {
        if (preferences != null) {
            // A missing key reads as "", not null.
            return preferences.getString(key, "");
        }
        return "";
    }

    public void storeBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    //Retrieving data with specified default value
    public Boolean getBooleanWithDefault(String key, boolean defaultValue) {
        // Unlike getBoolean, the caller chooses the value returned for a missing key.
        return preferences.getBoolean(key, defaultValue);
    }

    //Helper method for removing a key
    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }



}
