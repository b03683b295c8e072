/*
 * Lazily creates one shared wrapper around the "StudentUser" SharedPreferences file, the same file
 * Preference uses, so the same key can be read and written through either. Puts use apply. Gets
 * return the given default, and getString returns an empty string for a missing key. Only the
 * context given on the first getInstance call is used.
 */
package com.cyvalia.common.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 学生（登录用户）相关的 SharedPreferences，文件 "StudentUser"，与 Preference、ObjectPreference 相同
 */
public class SharedPrefStuUtils {

    /**
     * Volatile together with the double-checked lock, so no thread sees a partly constructed
     * instance.
     */
    private static volatile SharedPrefStuUtils instance;

    private final SharedPreferences pref;

    private SharedPrefStuUtils(Context context) {
        // Uses the application context so that the singleton does not hold on to an activity.
        pref = context.getApplicationContext().getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
    }

    /**
     * The context matters only while the instance is still null; later calls ignore it.
     */
    public static SharedPrefStuUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPrefStuUtils.class) {
                if (instance == null) {
                    instance = new SharedPrefStuUtils(context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPref() {
        return pref;
    }

    public void putString(String key, String value) {
        // apply makes the value visible to reads at once and writes it to disk in the background.
        pref.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key and a stored empty string both return the same result.
        return pref.getString(key, "");
    }

    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }
}
