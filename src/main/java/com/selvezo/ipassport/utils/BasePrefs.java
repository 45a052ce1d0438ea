package com.selvezo.ipassport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Typed access to the default shared preferences, the file SetActivity's preference screen
 * writes "server" into.
 */
public class BasePrefs {
    protected SharedPreferences settings;

    public BasePrefs(Context c) {
        settings = PreferenceManager.getDefaultSharedPreferences(c);
    }

    public String getString(String key, String def) {
        return settings.getString(key, def);
    }

    public int getInt(String key, int def) {
        return settings.getInt(key, def);
    }

    /**
     * Reads a value kept as text, as an EditTextPreference keeps it, falling back to def when it
     * is missing or not a number.
     */
    public int getAsInt(String key, int def) {
        try {
            return Integer.parseInt(settings.getString(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putString(String key, String value) {
        settings.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        settings.edit().putInt(key, value).apply();
    }

    public static String getVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
