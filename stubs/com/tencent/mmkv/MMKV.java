/*
 * Stand-in for MMKV's MMKV (served only with Android native code): a key-value store per id, kept in the app's
 * SharedPreferences, one preferences file per id. initialize(context) must run first (the app does it once);
 * doubles are stored as their raw long bits.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static Context sContext;

    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /** Keeps the application context; returns the folder the preferences files live in. */
    public static String initialize(Context context) {
        Context application = context.getApplicationContext();
        sContext = application == null ? context : application;
        return sContext.getFilesDir().getParent() + "/shared_prefs";
    }

    public static MMKV mmkvWithID(String id) {
        if (sContext == null) {
            throw new IllegalStateException("MMKV.initialize(context) was not called");
        }
        return new MMKV(sContext.getSharedPreferences(id, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, double value) {
        return mPreferences.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public double decodeDouble(String key, double defaultValue) {
        return mPreferences.contains(key)
                ? Double.longBitsToDouble(mPreferences.getLong(key, 0L)) : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void clearAll() {
        mPreferences.edit().clear().commit();
    }
}
